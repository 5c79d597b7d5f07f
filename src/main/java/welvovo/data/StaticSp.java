/*
 * Reads and writes the app's default SharedPreferences through typed get and put overloads; login
 * data, settings and user fields all share this one file. Each put commits at once, and the named
 * getters fix the defaults used when a key was never written.
 */
package welvovo.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import welvovo.util.http.HttpUtils;

/**
 * 应用的设置与登录用户的信息
 */
public class StaticSp {

	private static SharedPreferences sp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String get(Context context, String key, String defValue) {
		// Each get must match the type the key was written with; reading an int key as a String
		// throws ClassCastException.
		return sp(context).getString(key, defValue);
	}

	public static int get(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	public static boolean get(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void put(Context context, String key, String value) {
		// commit blocks until written, so a get right after sees the new value.
		sp(context).edit().putString(key, value).commit();
	}

	public static void put(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static void put(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	/** 登录用户的id, 未登录为-1 */
	public static int getUserId(Context context) {
		return get(context, "userId", -1);
	}

	/** 联网方式: HttpUtils.POST或HttpUtils.GET */
	public static int getHttpConnectionMode(Context context) {
		// Without a saved setting this is POST, so the entity goes in the request body.
		return get(context, "httpConnectionMode", HttpUtils.POST);
	}

	/** 微博绑定状态, 2为未绑定 */
	public static int isWeiboBinding(Context context) {
		return get(context, "isBinding", 2);
	}

	/** 每页条数 */
	public static int getPageCount(Context context) {
		return get(context, "pageCount", 10);
	}
}
