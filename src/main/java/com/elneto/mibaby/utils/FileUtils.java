/*
 * Small java.io helpers. copyFile streams one file into another, getDirSize adds up a folder tree
 * by recursion, formatFileSize turns a byte count into text with up to two decimals, and
 * deleteAllFiles empties a folder depth first.
 */
package com.elneto.mibaby.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * Files: copy, names, sizes, and emptying a folder.
 */
public class FileUtils {

	/** Copies the file and returns the copy's path; the copy's folder is made when missing. */
	public static String copyFile(String from, String to) throws IOException {
		File target = new File(to);
		if (target.getParentFile() != null) {
			// If the folder can't be made, opening the output below throws FileNotFoundException,
			// an IOException.
			target.getParentFile().mkdirs();
		}
		InputStream in = new FileInputStream(from);
		// The nested finally blocks close the output before the input, and each stream is closed
		// even when reading or writing throws.
		try {
			// An existing target is overwritten, not appended to.
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at the end of the file, which stops the loop; each pass moves up
				// to 8 KB.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return target.getAbsolutePath();
	}

	/** The name of the file at the path, "a/b.jpg" gives "b.jpg". */
	public static String getFileName(String path) {
		return path == null ? "" : new File(path).getName();
	}

	/** The name without its extension, "a/b.jpg" gives "b". */
	public static String getFileNameNoFormat(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps names that start with a dot whole: ".nomedia" stays ".nomedia", while
		// "a.b.jpg" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Bytes; 0 when there is no such file. */
	public static long getFileSize(String path) {
		// File.length() is 0 for a missing path as well, so an empty file and no file look the
		// same.
		return path == null ? 0 : new File(path).length();
	}

	/** Kilobytes, rounded up. */
	public static int getFileSizeK(String path) {
		// Adding 1023 before dividing rounds up: 1025 bytes give 2048/1024 = 2, 1024 bytes give 1,
		// and 0 gives 0.
		return (int) ((getFileSize(path) + 1023) / 1024);
	}

	/** Bytes of all files in the folder and below. */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles gives null when the folder can't be read, and such a folder counts as 0 bytes.
		for (int i = 0; files != null && i < files.length; i++) {
			size += getDirSize(files[i]);
		}
		return size;
	}

	/** "0B", "12.5KB", "3.2MB", "1.05GB". */
	public static String formatFileSize(long bytes) {
		// Up to two decimals, with trailing zeros dropped: 1536 bytes give "1.5KB", and 3,355,443
		// bytes give 3.1999… MB, written as "3.2MB".
		DecimalFormat df = new DecimalFormat("#.##");
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1048576) {
			return df.format(bytes / 1024.0) + "KB";
		}
		if (bytes < 1073741824) {
			return df.format(bytes / 1048576.0) + "MB";
		}
		return df.format(bytes / 1073741824.0) + "GB";
	}

	/** Deletes everything in the folder, which itself stays. */
	public static void deleteAllFiles(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Subfolders are emptied first because delete() only removes an empty folder.
			if (files[i].isDirectory()) {
				deleteAllFiles(files[i]);
			}
			files[i].delete();
		}
	}
}
