/*
 * Builds the media folders once, on first use, and hands out the same instance afterwards;
 * getInstance is synchronized so two threads can't build it twice.
 */
package com.elneto.mibaby.utils;

import com.elneto.mibaby.MibabyApplication;

import java.io.File;

/**
 * Folders the app keeps its media in, under its own external files folder.
 */
public class PathUtil {

	private static PathUtil instance;

	public File videoPath;

	private PathUtil(File root) {
		videoPath = new File(root, "video");
		// The folder is made only when the instance is built; if it is deleted later, it isn't
		// made again.
		videoPath.mkdirs();
	}

	public static synchronized PathUtil getInstance() {
		if (instance == null) {
			instance = new PathUtil(MibabyApplication.getInstance().getAppDir());
		}
		return instance;
	}

	public File getVideoPath() {
		return videoPath;
	}
}
