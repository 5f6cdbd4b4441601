/*
 * Deletes the app's image folders on external storage and writes bitmaps there as PNG files. The
 * two-argument deleteAllFiles overload does a depth-first delete that also drops MediaStore image
 * rows for removed folders. The Context overload runs it on the album template folder and then
 * asks the media scanner to rescan that folder. deleteDirectory clears a different, higher folder,
 * and the two save methods return the absolute path of the new file.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elneto.mibaby.MibabyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * Only the folder's contents are passed to the recursive delete, so the albumTemplate folder
     * itself stays. The broadcast then lets the gallery drop entries for files that are now gone.
     */
    public static void deleteAllFiles(Context context, MibabyApplication app) {
        File file = Environment.getExternalStorageDirectory();
        File camFile = new File(file.toString() + "/MibabyImages/albumTemplate/");
        deleteAllFiles(app, camFile);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File checkFile1 = new File(file.toString() + "/MibabyImages/albumTemplate/");
        Uri uri = Uri.fromFile(checkFile1);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Returns true when the listing loop and the final folder delete finish without throwing, even
     * if some delete calls returned false.
     */
    public static boolean deleteDirectory() {

        boolean bRet = false;

        SecurityManager checker = new SecurityManager();
        File file;
        file = Environment.getExternalStorageDirectory();
        file = new File(file.toString() + "/MibabyImages/");
        // Throws SecurityException if an installed security manager denies deleting this path,
        // before anything is removed.
        checker.checkDelete(file.toString());
        if (file.isDirectory()) {
            String[] listfile = file.list();
            try {
                for (int i = 0; i < listfile.length; i++) {
                    File deletedFile = new File(file, listfile[i]);
                    deletedFile.delete();
                }
                file.delete();
                bRet = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bRet;
    }

    /**
     * Recurses into each subfolder before deleting it, because File.delete fails on a folder that
     * still has entries. A null listing, for an unreadable folder or a plain file, ends the call
     * without doing anything.
     */
    public static void deleteAllFiles(MibabyApplication app, File root) {
        File files[] = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllFiles(app, f);
                    try {
                        // The MediaStore row whose DATA column equals this path is removed only
                        // when the folder delete succeeded, so the index and the disk stay in
                        // step.
                        if (f.delete()) {
                            app.getContentResolver().delete(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.ImageColumns.DATA + "=?",
                                    new String[]{f.toString()});
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                } else {
                    if (f.exists()) {
                        deleteAllFiles(app, f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the bitmap under a timestamped name in the screenshot folder, creating the folder on
     * first use, and returns its absolute path.
     */
    public static String saveBitmap(Bitmap bitmap) throws IOException {
        File path = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/MibabyImages/albumTemplate/screenshot/");
        if (!path.exists()) {
            path.mkdirs();
        }
        // Two saves in the same millisecond get the same name, and the second overwrites the
        // first.
        String filename = System.currentTimeMillis() + ".png";
        File file = new File(path, filename);
        FileOutputStream fos = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
        String imagePath = file.getAbsolutePath();
        return imagePath;
    }

    /**
     * Works like saveBitmap but writes to the Thumbnail folder.
     */
    public static String saveBitmapThumbnail(Bitmap bitmap) throws IOException {
        File path = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/MibabyImages/albumTemplate/Thumbnail/");
        if (!path.exists()) {
            path.mkdirs();
        }
        String filename = System.currentTimeMillis() + ".png";
        File file = new File(path, filename);
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
        return file.getAbsolutePath();
    }

}
