/*
 * Follows a video recording round trip. Contant starts VideoRecordActivity for a result, and the
 * recorder starts the system video capture with a duration limit. The test then feeds the
 * capture's result back by hand. The recorder must finish with RESULT_OK and an output_path extra
 * naming a file that holds the captured bytes.
 */
package com.elneto.mibaby.common.qupai;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.elneto.mibaby.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoRecordActivityTest extends AppTestCase {

    @Test
    public void recordedVideoComesBackAsOutputPath() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The parent limit leads to a duration limit of 10 on the capture intent, and the caller
        // expects the recorder back under request code 123.
        Contant.startRecordActivity(caller, Contant.PARENT_DURATION_MAX_LIMIT);
        ShadowActivity.IntentForResult toRecorder = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(123, toRecorder.requestCode);

        // The recorder is built from the exact intent the caller started, so it receives the limit
        // Contant put in.
        ActivityController<VideoRecordActivity> recorder =
                Robolectric.buildActivity(VideoRecordActivity.class, toRecorder.intent).setup();
        ShadowActivity.IntentForResult toCamera = shadowOf(recorder.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, toCamera.intent.getAction());
        assertEquals(10, toCamera.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));

        File camera = tmp.newFile("camera.mp4");
        Files.write(camera.toPath(), "video".getBytes(StandardCharsets.UTF_8));
        // receiveResult delivers the result as if the capture activity had returned, with the
        // recorded file's URI as data.
        shadowOf(recorder.get()).receiveResult(toCamera.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(camera)));
        assertTrue(recorder.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder.get()).getResultCode());
        String output = shadowOf(recorder.get()).getResultIntent().getStringExtra("output_path");
        assertEquals("video", new String(Files.readAllBytes(new File(output).toPath()), StandardCharsets.UTF_8));
    }
}
