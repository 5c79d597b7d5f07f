/*
 * An HttpUtils fixed to POST, so the entity is sent as the request body.
 */
package welvovo.util.http;

import android.content.Context;

/**
 * 以POST方式提交的HttpUtils
 */
public class HttpPosts extends HttpUtils {

	public HttpPosts(Context context) {
		super(context, POST);
	}
}
