package org.android.util.network;

import android.content.Context;

import welvovo.util.http.HttpUtils;

/**
 * Stand-in for the outside network library: a welvovo.util.http.HttpUtils whose reply comes as a
 * JHttpReply (a null message when the request failed).
 */
public class JHttpUtils extends HttpUtils {

	public JHttpUtils(Context context, int mode) {
		super(context, mode);
	}

	public void startConnection(final JOnHttpResult result) {
		startConnection(new HttpUtils.OnHttpListener() {
			public void completed(Object msg) {
				result.reply(new JHttpReply(msg));
			}

			public void aborted(int exceptionCode) {
				result.reply(new JHttpReply(null));
			}
		});
	}
}
