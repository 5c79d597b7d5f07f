/*
 * Reports whether the active network is connected and can toast "网络连接不可用" when it is not; having
 * no active network counts as disconnected.
 */
package welvovo.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态
 */
public class Networks {

	public static boolean isConnectInternet(Context context, boolean showToast) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && showToast) {
			Toast.makeText(context, "网络连接不可用", Toast.LENGTH_SHORT).show();
		}
		return connected;
	}
}
