/*
 * Registers each screen with ActivityCollector from creation until destruction, exposes the
 * application as MibabyApplication along with its user, and wraps runtime permission requests. A
 * check method asks only for the permissions still missing, and when none are missing it calls
 * hasPermission straight away. Otherwise the answer arrives in onRequestPermissionsResult, which
 * calls hasPermission only if every permission was granted.
 */
package com.elneto.mibaby.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.utils.ActivityCollector;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the application and its user, the tracking of open screens, and
 * asking for permissions. A screen that asks with one of the check methods hears in
 * hasPermission(requestCode) once all are granted.
 */
public class BabyActivity extends AppCompatActivity {

	/**
	 * Request codes that reach requestPermissions and come back to hasPermission; subclasses tell
	 * requests apart by them, so each code must be distinct.
	 */
	public static final int REQUEST_STORAGE = 11;
	public static final int REQUEST_CAMERA = 13;
	public static final int REQUEST_CONTACTS = 14;
	public static final int REQUEST_RECORD_AUDIO = 15;
	public static final int REQUEST_CAMERA_AND_RECORD_AUDIO = 19;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added after super.onCreate and removed before super.onDestroy, so the collector holds
		// the screen only while it is alive.
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	public MibabyApplication getApp() {
		// Throws ClassCastException unless the application object is a MibabyApplication.
		return (MibabyApplication) getApplication();
	}

	public UserInfo getUserInfo() {
		return getApp().getUserInfo();
	}

	/** Called when the permissions asked for with this request code are granted. */
	public void hasPermission(int requestCode) {
	}

	/**
	 * Asks for both write and read storage; with both already granted,
	 * hasPermission(REQUEST_STORAGE) runs at once.
	 */
	public void checkStotagePermissions() {
		checkPermissions(REQUEST_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	public void checkCameraPermissions() {
		checkPermissions(REQUEST_CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public void checkContactPermission() {
		checkPermissions(REQUEST_CONTACTS, Manifest.permission.READ_CONTACTS);
	}

	public void checkRecordAudioPermission() {
		checkPermissions(REQUEST_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
	}

	public void checkCameraAndRecordAudioPermissions() {
		checkPermissions(REQUEST_CAMERA_AND_RECORD_AUDIO, Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
	}

	/** Asks for the permissions not granted yet; with all granted, goes on at once. */
	public void checkPermissions(int requestCode, String... permissions) {
		// Keeps only the permissions not yet granted; for example, with camera granted and storage
		// not, checkCameraPermissions requests only WRITE_EXTERNAL_STORAGE under code 13.
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			// Called synchronously, so hasPermission runs inside the check call, before it
			// returns.
			hasPermission(requestCode);
		} else {
			ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// One denial shows the toast and stops, so hasPermission runs only when every requested
		// permission was granted.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// An empty result array, which the platform gives when a request is interrupted, leads to
		// no call at all.
		if (grantResults.length > 0) {
			hasPermission(requestCode);
		}
	}
}
