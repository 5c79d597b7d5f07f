/*
 * Reuses the AlterUserName screen to edit userSummary, one of the fields Login stores.
 */
package welvovo.activity.user;

/**
 * <p>
 * 简述：修改简介
 *
 */
public class AlterSummary extends AlterUserName {

	public AlterSummary() {
		name = "简介";
		key = "userSummary";
	}
}
