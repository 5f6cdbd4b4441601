/*
 * Sends a form with optional files through ApiClient.httpPost and turns the response body into a
 * Result; http_post_file makes the same call under another name.
 */
package com.elneto.mibaby.api;

import com.elneto.mibaby.MibabyApplication;

import java.io.File;
import java.util.Map;

/**
 * Posts a form straight to the server (no new login when the session has ended) and reads the
 * answer.
 */
public class OkHttpUtil {

	public static Result http_post(MibabyApplication app, String url, Map<String, Object> params,
			Map<String, File> files) throws Exception {
		// Result.parse throws on a body that is not a JSON object, so callers get an exception
		// rather than a null Result.
		return Result.parse(ApiClient.httpPost(app, url, params, files));
	}

	public static Result http_post_file(MibabyApplication app, String url, Map<String, Object> params,
			Map<String, File> files) throws Exception {
		return http_post(app, url, params, files);
	}
}
