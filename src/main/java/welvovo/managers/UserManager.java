/*
 * Keeps one process-wide User behind a lazily created instance and can replay the last saved login
 * through Login.
 */
package welvovo.managers;

import android.content.Context;

import smc.hitv.activity.user.Login;

import welvovo.base.User;
import welvovo.util.info.LoginInfo;

/**
 * 当前用户
 */
public class UserManager {
	private static UserManager userManager;
	private User user = new User();

	public static UserManager CreateUserManager() {
		if (userManager == null) {
			userManager = new UserManager();
		}
		return userManager;
	}

	public User getUserInfo() {
		return user;
	}

	/** 以上次的登录信息重新登录 */
	public void login(Context context, Login.OnReply reply) {
		Login mLogin = new Login(context);
		LoginInfo loginInfo = mLogin.getLastLoginInfo();
		// The saved values must go through setParams, because Login.login reads only the loginInfo
		// set there; getLastLoginInfo alone does not set it.
		mLogin.setParams(loginInfo.account, loginInfo.password, loginInfo.isLearnPwd(), loginInfo.isActionLogin(), loginInfo.getLoginType());
		mLogin.login(reply);
	}
}
