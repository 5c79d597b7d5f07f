/*
 * Edits the value under the "password" key, the same key Login saves and getLastLoginInfo reads
 * for the next login.
 */
package welvovo.activity.user;

/**
 * <p>
 * 简述：修改密码, 新密码存为下次登录的密码
 *
 */
public class AlterPwd extends AlterUserName {

	public AlterPwd() {
		name = "密码";
		key = "password";
	}
}
