/*
 * Collects Build.MODEL, the Android release and the app's versionName into one JSONObject and
 * returns it as JSON text.
 */
package com.elneto.mibaby.utils;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

/**
 * The device information sent with a login or registration: model, system and app version.
 */
public class GetEinfo {

	public static String getEinfo(Context context) {
		JSONObject info = new JSONObject();
		try {
			info.put("model", Build.MODEL);
			info.put("os", "Android " + Build.VERSION.RELEASE);
			// Looks up the app's own package. If this throws, the catch keeps the fields already
			// put, so the result has model and os but no version.
			info.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			Loger.e("GetEinfo", e.toString());
		}
		return info.toString();
	}
}
