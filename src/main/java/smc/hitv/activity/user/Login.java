/*
 * Logs a user in: setParams stores a LoginInfo, login posts its account and password to the server
 * through HttpUtils, and the reply arrives on the main thread. When the reply parses as a JSON
 * object, the login parameters and the user fields it carries go into StaticSp, and the id and
 * face go into the shared User from UserManager. getLastLoginInfo reads the same StaticSp keys
 * back, which is how UserManager logs in again. setParams must run before login, since login reads
 * loginInfo.
 */
package smc.hitv.activity.user;

import android.content.Context;

import org.json.simple.JSONObject;

import welvovo.base.User;
import welvovo.data.Public;
import welvovo.data.StaticSp;
import welvovo.managers.UserManager;
import welvovo.util.Json;
import welvovo.util.http.HttpManager;
import welvovo.util.http.HttpUtils;
import welvovo.util.info.LoginInfo;

/**
 * 登录: 成功后用户信息存入StaticSp与UserManager, 登录信息留作下次登录
 */
public class Login {
	/**
	 * Reply fields copied as strings into StaticSp under the same names; a field missing from the
	 * reply is stored as an empty string.
	 */
	private static final String[] USER_KEYS = { "userName", "userPhone", "userEmail", "userSummary", "userWbAccount" };
	private Context context;
	private LoginInfo loginInfo;

	/**
	 * isNetworkOk is true whenever completed ran, even if the reply was not a JSON object, and
	 * false only when the request was aborted.
	 */
	public interface OnReply {
		void reply(boolean isNetworkOk);
	}

	public Login(Context context) {
		this.context = context;
	}

	public LoginInfo getLastLoginInfo() {
		return new LoginInfo(StaticSp.get(context, "account", ""), StaticSp.get(context, "password", ""),
				StaticSp.get(context, "learnPwd", false), StaticSp.get(context, "actionLogin", false),
				StaticSp.get(context, "loginType", 0));
	}

	public void setParams(String account, String password, boolean learnPwd, boolean actionLogin, int loginType) {
		loginInfo = new LoginInfo(account, password, learnPwd, actionLogin, loginType);
	}

	public void login(final OnReply reply) {
		HttpUtils mHttpUtils = HttpManager.createHttpUtils(context, StaticSp.getHttpConnectionMode(context));
		mHttpUtils.setUrl(Public.ab("/htv/LoginServlet?CMD=LOGIN"));
		mHttpUtils.setEntity("account=" + loginInfo.account + "&password=" + loginInfo.password);
		mHttpUtils.startConnection(new HttpUtils.OnHttpListener() {
			public void completed(Object result) {
				JSONObject json = Json.doJSONObject(result.toString());
				// Any JSON object is taken as a successful login; text that does not parse leaves
				// StaticSp and User untouched, yet reply(true) below still runs.
				if (json != null) {
					StaticSp.put(context, "account", loginInfo.account);
					StaticSp.put(context, "password", loginInfo.password);
					StaticSp.put(context, "learnPwd", loginInfo.isLearnPwd());
					StaticSp.put(context, "actionLogin", loginInfo.isActionLogin());
					StaticSp.put(context, "loginType", loginInfo.getLoginType());
					// userId falls back to -1, the value StaticSp.getUserId reads as not logged
					// in; isBinding falls back to 2, which isWeiboBinding treats as unbound.
					StaticSp.put(context, "userId", Json.doInt(json.get("userId"), -1));
					StaticSp.put(context, "isBinding", Json.doInt(json.get("isBinding"), 2));
					// The phone number is kept twice, here and under userPhone in the loop below.
					StaticSp.put(context, "RegisterPhoneNum", Json.doString(json.get("userPhone"), ""));
					for (String key : USER_KEYS) {
						StaticSp.put(context, key, Json.doString(json.get(key), ""));
					}
					User user = UserManager.CreateUserManager().getUserInfo();
					// The User gets the id as a string, null when absent, while StaticSp holds it
					// as an int.
					user.setUserId(Json.doString(json.get("userId")));
					user.setUsFace(Json.doString(json.get("userImg")));
				}
				if (reply != null) {
					reply.reply(true);
				}
			}

			public void aborted(int exceptionCode) {
				if (reply != null) {
					reply.reply(false);
				}
			}
		});
	}
}
