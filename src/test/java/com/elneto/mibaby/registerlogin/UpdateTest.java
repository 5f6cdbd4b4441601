/*
 * Follows the update path: the splash finds a higher version_code, shows the version and size in a
 * dialog, and starts UpdateService when the dialog's negative button is clicked. The service
 * enqueues the download with DownloadManager and waits for a completion broadcast. A broadcast for
 * an unrelated download id is ignored. The one for its own successful download starts the package
 * installer and stops the service. A restart without an intent also stops the service.
 */
package com.elneto.mibaby.registerlogin;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.registerlogin.activity.SplashActivity;
import com.elneto.mibaby.registerlogin.update.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer version found by the splash is downloaded by UpdateService and handed to the installer. */
public class UpdateTest extends AppTestCase {

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // Registers StatFs figures for the data directory, so that any free-space query the update
        // makes gets non-zero blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // size 1048576 is 1024 × 1024 bytes, which the dialog shows as 1.0M.
        answer(SplashTest.VERSION, "{\"code\":\"10000\",\"entity\":{\"version\":\"2.0\",\"version_code\":99,"
                + "\"remark\":\"0\",\"info\":\"修复问题\",\"size\":1048576,\"download\":\"http://download.example/mibaby.apk\"}}");
        SplashActivity splash = SplashTest.launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本2.0,安装包大小1.0M,是否现在升级?",
                ((TextView) dialog.findViewById(R.id.update_version)).getText().toString());
        // In this dialog it is the negative button that starts the update.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedService() != null);

        Intent start = shadowOf(splash).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        DownloadManager downloads = (DownloadManager) service.getSystemService(DownloadManager.class);
        // The first enqueued request must point at the download URL from the version reply.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals("http://download.example/mibaby.apk", request.getUri().toString());

        // Another download finishing is not the app's package.
        service.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        // Drains the main looper so the receiver has handled the id-7 broadcast before the test
        // checks that no installer was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Id 0 matches the request that was enqueued first. With that request marked successful,
        // the service starts an ACTION_VIEW of the package through the application context and
        // then stops itself.
        service.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(install.getData());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Android restarts the sticky service without its intent after the process was killed. */
    @Test
    public void aRestartWithoutTheIntentStopsTheService() {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // Passes a null intent with start id 2, as in a restart; the service stops itself instead
        // of downloading.
        service.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
