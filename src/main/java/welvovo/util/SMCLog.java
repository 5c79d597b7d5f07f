/*
 * Forwards error messages to Log.e and plain messages to standard output.
 */
package welvovo.util;

import android.util.Log;

/**
 * 日志
 */
public class SMCLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void pln(String msg) {
		System.out.println(msg);
	}
}
