package com.elneto.mibaby.classcircle.dynamic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util.FileUtil;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.qupai.Contant;

/**
 * A teacher's "小视频" shortcut on the dynamic list: asks for the camera and microphone, records a
 * video, and hands it with the class ("classId" extra) to PostDynamicActivity.
 */
public class PermissionActivity extends BabyActivity {

	public String classId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classId = getIntent().getStringExtra("classId");
		checkCameraAndRecordAudioPermissions();
	}

	@Override
	public void hasPermission(int requestCode) {
		if (requestCode == REQUEST_CAMERA_AND_RECORD_AUDIO) {
			Contant.startRecordActivity(this, Contant.TEACHER_DURATION_MAX_LIMIT);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				finish();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Contant.REQUEST_CODE_RECORD && resultCode == Activity.RESULT_OK && data != null) {
			String videoPath = data.getStringExtra("output_path");
			String imagePath = "";
			long duration = 0;
			try {
				imagePath = FileUtil.saveBitmap(ThumbnailUtils.createVideoThumbnail(videoPath,
						MediaStore.Video.Thumbnails.FULL_SCREEN_KIND));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(videoPath);
				duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, PostDynamicActivity.class);
			intent.putExtra("videoPath", videoPath);
			intent.putExtra("videoImage", imagePath);
			intent.putExtra("videoTime", String.valueOf(duration / 1000));
			intent.putExtra("classId", classId);
			startActivity(intent);
		}
		finish();
	}
}
