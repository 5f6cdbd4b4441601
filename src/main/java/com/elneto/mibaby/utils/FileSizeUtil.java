/*
 * Reports sizes in bytes or as text and leaves folder walking and the B/KB/MB/GB wording to
 * FileUtils. It reads the data partition's free and total space through StatFs.
 */
package com.elneto.mibaby.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 文件、目录的大小和手机剩余空间。
 */
public class FileSizeUtil {

    /** 文件的字节数，不是文件时为 0。 */
    public static long getFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    /** 文件或目录（含子目录）的大小，写成 B、KB、MB 或 GB。 */
    public static String getAutoFileOrFilesSize(String path) {
        // A missing path gives 0 bytes, and so "0B".
        return FileUtils.formatFileSize(FileUtils.getDirSize(new File(path)));
    }

    /** 数据分区剩余可用的字节数。 */
    public static long getDataDirectorySizeLong() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Free bytes are available blocks times block size, both as long, so large partitions
        // don't overflow an int.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** 数据分区的剩余空间和总空间，如 "1.20GB/16.00GB"。 */
    public static String getStorageSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Each call queries StatFs again; 300,000 free blocks of 4096 bytes give 1,228,800,000
        // bytes, written as "1.14GB".
        return FileUtils.formatFileSize(getDataDirectorySizeLong()) + "/"
                + FileUtils.formatFileSize(stat.getBlockCountLong() * stat.getBlockSizeLong());
    }
}
