/*
 * Copies named asset files into a storage directory and keeps the app's version code in shared
 * preferences. copyAssets makes the target directory if needed and passes each name to
 * copyFile2Storage, which streams one asset into a file of the same name there. saveModuleVer
 * stores getAppVerCode's value under the "version" key of the "module_version" preferences, and
 * getModuleVer reads it back.
 */
package com.pelranor.bh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {

    /**
     * Returns false for a null list or when a copy throws; true means every name was passed on
     * without an exception.
     */
    public static boolean copyAssets(Context context, String[] files, String destPath) {
        if (files == null) {
            return false;
        }
        File path = new File(destPath);
        if (!path.exists()) {
            // mkdirs also creates any missing parent directories.
            path.mkdirs();
        }
        try {
            for (String file : files) {
                copyFile2Storage(context, file, destPath);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The name is both the asset path and the file name under destPath, so an existing file there
     * is overwritten; any IOException gives false.
     */
    public static boolean copyFile2Storage(Context context, String fileName, String destPath) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(new File(destPath, fileName));
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written as
            // 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            while (true) {
                int len = inputStream.read(buffer);
                if (len <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, len);
            }

            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();
            return true;
        } catch (IOException e) {
            return false;
        }

    }

    /**
     * Gives 0 when the package lookup fails or returns no info.
     */
    public static int getAppVerCode(Context context) {
        int verCode = 0;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verCode = packInfo != null ? packInfo.versionCode : 0;
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
        return verCode;
    }

    public static int getModuleVer(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("module_version", Context.MODE_PRIVATE);
        // -1 means no version has been saved yet.
        int lastSave = preferences.getInt("version", -1);
        return lastSave;
    }

    public static void saveModuleVer(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("module_version", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored when this returns.
        preferences.edit().putInt("version", getAppVerCode(context)).commit();
    }
}
