package org.android.util.network;

import android.content.Context;

import welvovo.util.http.HttpUtils;

/**
 * Stand-in for the outside network library that no registry serves: only what AccountManager
 * calls, handing the work to welvovo.util.http.
 */
public class JHttpManager {

	public enum JHttpMethod {
		HTTPGET
	}

	public static JHttpUtils create(Context context, JHttpMethod method) {
		return new JHttpUtils(context, method == JHttpMethod.HTTPGET ? HttpUtils.GET : HttpUtils.POST);
	}
}
