/*
 * Tells whether external storage is mounted for reading and writing; a read-only mount counts as
 * not available.
 */
package com.elneto.mibaby.utils;

import android.os.Environment;

public class CommonUtils {

    /** 外部存储（SD 卡）是否可用。 */
    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
