/*
 * Lets the user toggle whether uploads wait for Wi‑Fi. Each change updates the application's
 * in-memory flag and saves the choice in the WIFI_UPLOAD preferences under the current user's id.
 */
package com.elneto.mibaby.asyncupload.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class TransmissionSetting extends BabyActivity {
	
	public CheckBox wifiBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transmission_setting);
		
		wifiBtn = (CheckBox) findViewById(R.id.wife_btn);
		wifiBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getApp().setWifiUpload(isChecked);
				getApp().getSharedPreferences(MibabyApplication.WIFI_UPLOAD, MODE_PRIVATE).edit().putBoolean(getApp().getUid(), isChecked).commit();
			}
		});
		// Runs after the listener is attached, so a stored value differing from the box's initial
		// state fires the listener and rewrites that same value.
		wifiBtn.setChecked(getApp().getWifiUpload(getApp().getUid()));
	}
	
	public void back(View v){
		finish();
	}

}
