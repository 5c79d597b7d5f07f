/*
 * Holds the server address and small helpers shared by screens: ab prefixes paths with server, the
 * checks use regular expressions, and quit and doPlayer start system activities.
 */
package welvovo.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

/**
 * 服务器地址与公用方法
 */
public class Public {
	/** 服务器地址, 默认为本机 */
	public static String server = "http://localhost:8080";
	/** 资讯首页 */
	public static String urlWeb = server + "/htv/web";

	/** 服务器地址 + path */
	public static String ab(String path) {
		// server is read on every call, so reassigning it redirects all later requests; urlWeb was
		// built once when the class loaded and does not follow.
		return server + path;
	}

	public static boolean isNumber(String str) {
		// Whole-string match of an optional minus and digits: "12" and "-3" pass, "", "1.5" and
		// "+4" fail.
		return str.matches("-?\\d+");
	}

	public static boolean isMailBox(String str) {
		return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isSdCardExist(Context context, boolean showToast) {
		boolean exist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (!exist && showToast) {
			Toast.makeText(context, "请插入SD卡", Toast.LENGTH_SHORT).show();
		}
		return exist;
	}

	/** 退出程序: 回到桌面 */
	public static void quit(Activity activity) {
		// Sends the user to the home screen and finishes only this activity.
		activity.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		activity.finish();
	}

	/** 用手机的播放器播放视频 */
	public static void doPlayer(Context context, String url, int position, int videoId) {
		// Hands the URL to whichever installed app handles video content.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		// NEW_TASK lets a Context that is not an Activity start it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
