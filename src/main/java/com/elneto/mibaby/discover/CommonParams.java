/*
 * Builds a new map holding only the current time as "timestamp" in whole seconds, for callers to
 * add their own fields.
 */
package com.elneto.mibaby.discover;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields every request for stories and songs starts with: the time it is made (seconds).
 */
public class CommonParams {

	public static Map<String, Object> getParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Integer division drops the milliseconds: 1500000000123 ms becomes 1500000000.
		params.put("timestamp", System.currentTimeMillis() / 1000);
		return params;
	}
}
