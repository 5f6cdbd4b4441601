/*
 * Queries the media store for the file path of every external image, newest added first, and wraps
 * each path whose file still exists in an ImageBean.
 */
package com.elneto.mibaby.albumproduct.views;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elneto.mibaby.albumproduct.bean.ImageBean;

import java.io.File;
import java.util.ArrayList;

/**
 * 读出手机相册里的全部照片，新拍的在前
 */
public class PicCursorUtil {

    public static ArrayList<ImageBean> getAllPhotos(Context context) {
        ArrayList<ImageBean> photos = new ArrayList<ImageBean>();
        // Only the DATA column is requested, so column index 0 below is the path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list rather than an error.
        if (cursor == null) {
            return photos;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file no longer exists on disk are skipped.
                if (path != null && new File(path).exists()) {
                    photos.add(new ImageBean(path));
                }
            }
        } finally {
            // Runs in finally, so the cursor is closed even if reading a row throws.
            cursor.close();
        }
        return photos;
    }
}
