/*
 * Shows a message dialog with one or two buttons and reports the tapped button to an optional
 * listener, 0 for the positive and 1 for the negative. The shorter overloads fill in defaults:
 * "确定" as the only button and no listener.
 */
package welvovo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框
 */
public class Alert {
	private Context context;

	public interface OnAlertListener {
		/** way: 0 确定, 1 取消 */
		void setOnListener(int way);
	}

	public Alert(Context context) {
		this.context = context;
	}

	public void showText(String msg) {
		// No listener is given, so tapping only closes the dialog.
		showText(msg, "确定", null);
	}

	public void showText(String msg, String ok, OnAlertListener listener) {
		showText(msg, ok, null, listener);
	}

	public void showText(String msg, String ok, String cancel, final OnAlertListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Either button closes the dialog after its handler returns, as AlertDialog does
				// by default.
				if (listener != null) listener.setOnListener(0);
			}
		});
		// A null cancel text leaves out the second button, so way 1 is never reported.
		if (cancel != null) {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) listener.setOnListener(1);
				}
			});
		}
		builder.show();
	}
}
