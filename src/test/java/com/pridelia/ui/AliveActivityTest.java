/*
 * Robolectric tests for the face check. One test calls faceRecognition twice on a plain activity
 * and reads the shadowed permission request and dialog after each call. The other starts
 * AliveActivity with camera and storage already granted and checks the result code and the latest
 * toast once it finishes.
 */
package com.pridelia.ui;

import android.app.Activity;
import android.content.Intent;

import com.elneto.mibaby.AppTestCase;
import com.prireren.ICBCNativeWebViewCoreProxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The face check asks for the camera first, and refuses to start without the liveness licence, and says so. */
public class AliveActivityTest extends AppTestCase {

    @Test
    public void firstAskShowsOnlyTheSystemPromptARefusedOneLeadsToTheSettings() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The JSON argument only names a callback, done, and nothing else is set up beforehand, so
        // the camera is not granted.
        new ICBCNativeWebViewCoreProxy(page).faceRecognition("{\"callback\":\"done\"}");
        assertArrayEquals(new String[]{android.Manifest.permission.CAMERA}, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // On a first ask, only the system request is expected and no app dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // refused for good: the system asks no more, so the app's dialog points to the settings
        new ICBCNativeWebViewCoreProxy(page).faceRecognition("{\"callback\":\"done\"}");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void withoutALicenceTheCheckEndsCancelled() throws Exception {
        // Granting both permissions up front lets the activity get past the permission step, so
        // the outcome depends on the licence.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AliveActivity.class)
                .putExtra(AliveActivity.EXTRA_SEQUENCES, new int[]{0, 2});
        final AliveActivity check = Robolectric.buildActivity(AliveActivity.class, intent).setup().get();
        // The activity finishes after setup returns, so the test waits for isFinishing before
        // reading the result.
        waitFor(check::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
        // The expected text comes from the face library's own string resource, not from the app's.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.facecore.bh.R.string.txt_error_license_not_found),
                ShadowToast.getTextOfLatestToast());
    }
}
