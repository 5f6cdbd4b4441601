/*
 * Saves the picture shown by ShowImage4 into the gallery, and checks that a failed download stays
 * silent. The success case answers the picture URL with plain bytes and clicks save. After the
 * toast, it expects exactly one file with those bytes in the MibabyImages folder of external
 * storage, plus a media scanner broadcast.
 */
package com.elneto.mibaby.common;

import android.content.Intent;
import android.os.Environment;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.activity.ShowImage4;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A picture shown full screen (ShowImage4, opened from the attendance notes) is saved to the gallery. */
public class ShowImage4Test extends AppTestCase {

    @Test
    public void saveDownloadsThePictureToTheGallery() throws Exception {
        answer("http://content.example/attend/p1.jpg", "picture-bytes");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImage4.class)
                .putExtra("imgUrl", "http://content.example/attend/p1.jpg");
        ShowImage4 screen = Robolectric.buildActivity(ShowImage4.class, intent).setup().get();
        screen.findViewById(R.id.save).performClick();
        waitFor(() -> "下载完成,图片已保存到图库".equals(ShadowToast.getTextOfLatestToast()));

        // listFiles returns null if the folder was never made, which fails the test with a
        // NullPointerException rather than a count mismatch.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "MibabyImages").listFiles();
        assertEquals(1, saved.length);
        assertEquals("picture-bytes", new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));
        // The scan request must be the first broadcast the application sent in this test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void failedSaveIsNotReportedAsSaved() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImage4.class)
                .putExtra("imgUrl", "http://content.example/attend/p1.jpg"); // no answer: the download fails
        ShowImage4 screen = Robolectric.buildActivity(ShowImage4.class, intent).setup().get();
        screen.findViewById(R.id.save).performClick();
        // The progress dialog closing marks the end of the attempt. Only then does the absence of
        // a toast mean anything, since Robolectric returns null when no toast was shown.
        waitFor(() -> !screen.progressDialog.isShowing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
