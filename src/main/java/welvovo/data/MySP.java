/*
 * Wraps a private SharedPreferences file opened by name, writing strings with commit and exposing
 * all entries and key checks.
 */
package welvovo.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 按名字打开的SharedPreferences
 */
public class MySP {
	private SharedPreferences sp;

	public MySP(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		// commit writes before returning, so a getAll right after sees the value.
		sp.edit().putString(key, value).commit();
	}

	public Map<String, ?> getAll() {
		return sp.getAll();
	}

	public boolean contains(String key) {
		return sp.contains(key);
	}
}
