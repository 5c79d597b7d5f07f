/*
 * Holds one login's account, password, remember-password and auto-login flags and login type;
 * Login builds it in setParams and getLastLoginInfo and, after a successful reply, stores each
 * field under its own StaticSp key.
 */
package welvovo.util.info;

/**
 * 一次登录的参数
 */
public class LoginInfo {
	public String account;
	public String password;
	/** 是否记住密码 */
	private boolean learnPwd;
	/** 是否自动登录 */
	private boolean actionLogin;
	/**
	 * Stored as an int under loginType and read back as 0 when never saved.
	 */
	private int loginType;

	public LoginInfo(String account, String password, boolean learnPwd, boolean actionLogin, int loginType) {
		this.account = account;
		this.password = password;
		this.learnPwd = learnPwd;
		this.actionLogin = actionLogin;
		this.loginType = loginType;
	}

	public boolean isLearnPwd() {
		return learnPwd;
	}

	public boolean isActionLogin() {
		return actionLogin;
	}

	public int getLoginType() {
		return loginType;
	}
}
