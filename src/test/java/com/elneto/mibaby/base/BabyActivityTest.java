/*
 * Tests the behaviour every screen inherits from BabyActivity: asking for the microphone
 * permission and then handing the request code to hasPermission, and being closed through
 * ActivityCollector together with all other open screens.
 */
package com.elneto.mibaby.base;

import android.Manifest;
import android.content.pm.PackageManager;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.utils.ActivityCollector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BabyActivityTest extends AppTestCase {

    /**
     * A bare BabyActivity that records which request code reached hasPermission; -1 means it has
     * not been called.
     */
    public static class Screen extends BabyActivity {
        int granted = -1;

        @Override
        public void hasPermission(int requestCode) {
            granted = requestCode;
        }
    }

    @Test
    public void missingPermissionIsAskedForAndGrantGoesOn() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        // Without the permission the screen asks for it and must not call hasPermission yet.
        screen.checkRecordAudioPermission();
        assertEquals(-1, screen.granted);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant comes back through the normal permission result with the screen's own request
        // code.
        screen.onRequestPermissionsResult(BabyActivity.REQUEST_RECORD_AUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BabyActivity.REQUEST_RECORD_AUDIO, screen.granted);

        // Reset so the next assertion proves a fresh call, not the one left from the grant.
        screen.granted = -1;
        // Now the permission is already held, so the check calls hasPermission straight away
        // without asking.
        screen.checkRecordAudioPermission();
        assertEquals(BabyActivity.REQUEST_RECORD_AUDIO, screen.granted);
    }

    @Test
    public void openScreensAreClosedTogether() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The screen was registered with the collector when it was built, so finishAll reaches it.
        ActivityCollector.finishAll();
        assertTrue(screen.isFinishing());
    }
}
