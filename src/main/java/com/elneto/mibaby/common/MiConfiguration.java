package com.elneto.mibaby.common;

import android.os.Environment;

import java.io.File;

/**
 * Fixed places on the device: the file the camera writes a new photo to, and its folder.
 */
public class MiConfiguration {

	public static final String PHOTO_PATH_PARENT = Environment.getExternalStorageDirectory() + File.separator + "mibaby"
			+ File.separator + "camera" + File.separator;

	public static final String PHOTO_PATH = PHOTO_PATH_PARENT + "photo.jpg";
}
