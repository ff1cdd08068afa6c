/*
 * Parses a string as a single JSON object; anything else throws JSONException.
 */
package com.syvovio.news.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}
}
