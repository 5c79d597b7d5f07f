/*
 * Creates an HttpUtils for the given mode, POST or GET; every request shown is built through it.
 */
package welvovo.util.http;

import android.content.Context;

/**
 * 按联网方式创建HttpUtils
 */
public class HttpManager {

	public static HttpUtils createHttpUtils(Context context, int mode) {
		return new HttpUtils(context, mode);
	}
}
