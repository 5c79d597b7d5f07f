/*
 * Base for user screens that post one form to the server: connection builds an HttpUtils in the
 * stored mode and passes the activity itself as listener, so completed and aborted run on the main
 * thread. showProgressDialog and closeProgressDialog bracket the request.
 */
package welvovo.activity.user;

import android.app.ProgressDialog;

import welvovo.activity.util.ActivityTheme;
import welvovo.data.StaticSp;
import welvovo.util.http.HttpManager;
import welvovo.util.http.HttpUtils;

/**
 * 用户相关界面的基类: 联网请求结果回到completed/aborted(主线程)
 */
public abstract class UManager extends ActivityTheme implements HttpUtils.OnHttpListener {
	private ProgressDialog progressDialog;

	/** 建立网络连接 */
	protected void connection(String url, String data) {
		HttpUtils mHttpUtils = HttpManager.createHttpUtils(this, StaticSp.getHttpConnectionMode(this));
		mHttpUtils.setUrl(url);
		mHttpUtils.setEntity(data);
		mHttpUtils.startConnection(this);
	}

	protected void showProgressDialog(String title, String message) {
		progressDialog = ProgressDialog.show(this, title, message);
	}

	protected void closeProgressDialog() {
		// Does nothing if no dialog has been shown yet.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
