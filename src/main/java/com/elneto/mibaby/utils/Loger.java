/*
 * Wraps android.util.Log so that one switch silences all of the app's debug, info and error
 * logging.
 */
package com.elneto.mibaby.utils;

import android.util.Log;

/**
 * The app's log: writes to Android's log while DEBUG is on.
 */
public class Loger {

	/**
	 * Public and mutable, so any code can turn logging off at run time.
	 */
	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null message into the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
