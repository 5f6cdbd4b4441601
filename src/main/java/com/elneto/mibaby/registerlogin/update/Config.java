/*
 * Shared static paths on external storage for the downloaded installer and for a photo file, plus
 * two mutable version numbers that any class can read or write.
 */
package com.elneto.mibaby.registerlogin.update;

import android.os.Environment;

public class Config {
 
    /* 下载保存路径 */  
    public static final String savePath = Environment.getExternalStorageDirectory() +
            "/MiDownload/"; 
  
    /* 下载的apk名称 */  
    public static final String saveFileName = savePath + "Mibaby.apk";

    public static int localVersion;
    public static int serverVersion;

    public static final String PHOTO_PATH = Environment.getExternalStorageDirectory() +
            "/path/image.jpg";
}
