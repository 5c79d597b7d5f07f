/*
 * Holds the logged-in user's id and face address, filled by Login from the server reply and shared
 * through UserManager.
 */
package welvovo.base;

/**
 * 登录的用户
 */
public class User {
	private String userId;
	/** 头像地址 */
	private String usFace;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsFace() {
		return usFace;
	}

	public void setUsFace(String usFace) {
		this.usFace = usFace;
	}
}
