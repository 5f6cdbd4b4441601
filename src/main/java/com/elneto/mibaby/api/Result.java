/*
 * Built only through parse, which reads the three keys of a response body into public fields.
 */
package com.elneto.mibaby.api;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The server's answer: {"code": "...", "message": "...", "entity": ...}. The code tells what
 * happened (compared as text), the message is shown to the user, and the entity is the answer's
 * data: a JSONObject, a JSONArray, or other values as text.
 */
public class Result {

	public String code;
	public String message;
	public Object entity;

	/** Throws when the body is no JSON object. */
	public static Result parse(String body) throws Exception {
		Object value = new JSONTokener(body).nextValue();
		if (!(value instanceof JSONObject)) {
			throw new JSONException("not a JSON object: " + body);
		}
		JSONObject json = (JSONObject) value;
		Result result = new Result();
		// A missing code stays null, while a missing message falls back to ""; a numeric code such
		// as 25053 comes back from getString as the text "25053".
		result.code = json.has("code") ? json.getString("code") : null;
		result.message = json.optString("message", "");
		Object entity = json.opt("entity");
		// A missing entity and a JSON null both become null, objects and arrays are kept as they
		// are, and a number such as 5 becomes the text "5".
		result.entity = entity == null || entity == JSONObject.NULL ? null
				: entity instanceof JSONObject || entity instanceof org.json.JSONArray ? entity : String.valueOf(entity);
		return result;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
