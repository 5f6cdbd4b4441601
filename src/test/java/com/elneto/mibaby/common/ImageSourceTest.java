/*
 * Drives the photo source sheet on a bare Robolectric activity and checks which screen each sheet
 * button starts for a result. The same sheet instance is clicked several times, so each step reads
 * the next started activity from the shadow's queue. Later steps depend on state that earlier ones
 * changed: the single-picture flag, then the granted permissions.
 */
package com.elneto.mibaby.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The photo source sheet: camera, several pictures from the albums, or one picture. */
public class ImageSourceTest extends AppTestCase {

    @Test
    public void sheetOpensGalleryPickerOrCamera() {
        // External storage is marked mounted before the sheet is built or clicked, so every button
        // runs with mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // The limit 9 and the title go to the sheet's constructor. With the single flag still
        // unset, the album button opens the multi-picture GalleryActivity under
        // REQUEST_CODE_LOCAL.
        ImageSourceDialogWindow sheet = new ImageSourceDialogWindow(screen, 9, "上传照片");
        sheet.show();
        sheet.dialog.findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(ImageSourceDialogWindow.REQUEST_CODE_LOCAL, gallery.requestCode);

        // Switching to single-picture mode turns the same button into the system ACTION_PICK
        // chooser.
        sheet.setIS_SINGLE_IMG(true);
        sheet.dialog.findViewById(R.id.item_popupwindows_Photo).performClick();
        assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivityForResult().intent.getAction());

        // Before any permission is granted, the camera button starts something with request code
        // 13 rather than the camera. Only after the three grants below does it start the capture
        // intent.
        sheet.dialog.findViewById(R.id.item_popupwindows_camera).performClick();
        assertEquals(13, shadow.getNextStartedActivityForResult().requestCode);
        shadow.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sheet.dialog.findViewById(R.id.item_popupwindows_camera).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(ImageSourceDialogWindow.REQUEST_CODE_CAMERA, camera.requestCode);
    }
}
