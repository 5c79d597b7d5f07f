/*
 * Reads json-simple values with defaults: doString and doInt turn a field of any type into a
 * String or int, and the parse helpers return null unless the text parses to the expected
 * top-level type.
 */
package welvovo.util;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * json-simple的取值与解析, 解析失败返回null
 */
public class Json {

	public static String doString(Object obj) {
		return doString(obj, null);
	}

	public static String doString(Object obj, String defValue) {
		return obj == null ? defValue : obj.toString();
	}

	public static int doInt(Object obj) {
		return doInt(obj, 0);
	}

	public static int doInt(Object obj, int defValue) {
		try {
			// Numbers are truncated with intValue and other values are parsed from their trimmed
			// text, so " 42 " gives 42; null, "abc" or "1.5" end in the catch and return defValue.
			return obj instanceof Number ? ((Number) obj).intValue() : Integer.parseInt(obj.toString().trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static JSONObject doJSONObject(String str) {
		// JSONValue.parse returns null for malformed text, so a bad reply also yields null here.
		Object obj = JSONValue.parse(str);
		return obj instanceof JSONObject ? (JSONObject) obj : null;
	}

	public static JSONArray doJSONArray(String str) {
		Object obj = JSONValue.parse(str);
		return obj instanceof JSONArray ? (JSONArray) obj : null;
	}
}
