/*
 * Hands recording to whatever camera app answers ACTION_VIDEO_CAPTURE, passing the caller's limit
 * as its duration limit. It then copies the returned video into this app's external Movies folder
 * and finishes. The result carries the copy's absolute path under "output_path". If the user
 * cancels, no video comes back or the copy throws, it finishes without setting a result, so the
 * caller gets the default RESULT_CANCELED.
 */
package com.elneto.mibaby.common.qupai;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.elneto.mibaby.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录制页：交给系统相机录像（限时），把录好的视频存进 Movies（发布页会清空 qupai_simple_workspace），
 * 以 "output_path" 返回给 Contant.startRecordActivity 的调用方。
 */
public class VideoRecordActivity extends Activity {
    public static final String EXTRA_MAX_DURATION = "max_duration";
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is already waiting on the capture started by the first onCreate, so
        // starting it again would open a second camera.
        if (savedInstanceState != null) {
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Without the extra the limit passed on is 0.
        capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra(EXTRA_MAX_DURATION, 0));
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.record_no_camera, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri video = data == null ? null : data.getData();
        if (resultCode == RESULT_OK && video != null) {
            File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            // The file is named by the current time in milliseconds, for example
            // 1500000000000.mp4, so successive recordings get distinct names.
            File out = new File(dir, System.currentTimeMillis() + ".mp4");
            try {
                InputStream in = getContentResolver().openInputStream(video);
                OutputStream os = new FileOutputStream(out);
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
                in.close();
                os.close();
                // Reached only when the whole copy succeeded and both streams closed; any
                // exception above skips it, so no partial path is returned.
                setResult(RESULT_OK, new Intent().putExtra("output_path", out.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Finishes in every case, so control always returns to the screen that called
        // startRecordActivity.
        finish();
    }
}
