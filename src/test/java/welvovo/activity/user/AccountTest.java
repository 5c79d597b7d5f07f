/*
 * Drives the account screen and its edit screens (mail box, nickname, summary, password) against
 * the server that AppTest supplies. Each test logs in through the inherited login(query), opens a
 * new AccountManager so the screen reads the stored user, and clicks views looked up by resource
 * name. It also plays the result each child screen would return. reply() follows every action that
 * sends a request, before its outcome is asserted. Several tests then point Public.server at port
 * 1 on localhost so the next request fails and the error dialog or toast can be checked.
 */
package welvovo.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import smc.hitv.activity.user.Login;

import welvovo.AppTest;
import welvovo.activity.util.ActivityUtils;
import welvovo.activity.web.WebNgtv;
import welvovo.data.Public;
import welvovo.data.StaticSp;

public class AccountTest extends AppTest {

	/**
	 * setup() takes the activity through create, start and resume, so its views are filled; each
	 * call builds a new instance, which is how a test sees data stored after an earlier login.
	 */
	private static AccountManager open() {
		return Robolectric.buildActivity(AccountManager.class).setup().get();
	}

	/**
	 * The id comes from screen.id, which maps a resource name to a view id; the cast assumes the
	 * view is a TextView.
	 */
	private static String text(ActivityUtils screen, String id) {
		return ((TextView) screen.findViewById(screen.id(id))).getText().toString();
	}

	private static int shown(ActivityUtils screen, String id) {
		return screen.findViewById(screen.id(id)).getVisibility();
	}

	private static void click(ActivityUtils screen, String id) {
		screen.findViewById(screen.id(id)).performClick();
	}

	/** The save button that the screen puts in its title bar. */
	private static void save(ActivityUtils screen) {
		((ViewGroup) screen.findViewById(screen.id("titleRightViewLayout"))).getChildAt(0).performClick();
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * A logged-out screen lacks the tvUserName view entirely, so the user fields exist only after
	 * a login. The second login shows the fallback cases: a missing userEmail shows "无", a summary
	 * of one space shows "无" too, and no userWbAccount switches from the "exist" panel to
	 * "noExist".
	 */
	@Test
	public void accountShowsWhatTheLoginBrought() throws Exception {
		AccountManager loggedOut = open();
		assertNull(loggedOut.findViewById(loggedOut.id("tvUserName")));
		login("userName=Tom&userPhone=139&userSummary=hi&userWbAccount=wb1");
		AccountManager screen = open();
		assertEquals("Tom", text(screen, "tvUserName"));
		assertEquals("139", text(screen, "tvAccount"));
		assertEquals("无", text(screen, "tvMailBox"));
		assertEquals("hi", text(screen, "tvSummary"));
		assertEquals(View.VISIBLE, shown(screen, "exist"));
		assertEquals("wb1", text(screen, "tvWbAccount"));
		assertEquals("账户管理", ((TextView) screen.findViewById(android.R.id.title)).getText());
		((ViewGroup) screen.findViewById(screen.id("titleLeftViewLayout"))).getChildAt(0).performClick();
		assertTrue(screen.isFinishing());

		login("userName=Ann&userEmail=ann@mail.com&userSummary= ");
		screen = open();
		assertEquals("ann@mail.com", text(screen, "tvMailBox"));
		assertEquals("无", text(screen, "tvSummary"));
		assertEquals(View.GONE, shown(screen, "exist"));
		assertEquals(View.VISIBLE, shown(screen, "noExist"));
	}

	@Test
	public void unbindingWeiboShowsTheUnboundPanel() throws Exception {
		login("userName=Tom&userWbAccount=wb1");
		AccountManager screen = open();
		click(screen, "btRemoveWbAccount");
		reply();
		assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, shown(screen, "noExist"));
		// After the unbind, StaticSp reports 2 for the Weibo binding, the value this test reads as
		// unbound.
		assertEquals(2, StaticSp.isWeiboBinding(screen));

		// Unbinding an account that is already unbound must give the failure toast, so the screen
		// reads the server's answer and does not just assume success.
		click(screen, "btRemoveWbAccount");
		reply();
		assertEquals("解除失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindingWeiboLogsInAgainAndShowsTheBoundAccount() throws Exception {
		String userId = login("userName=Tom");
		AccountManager screen = open();
		click(screen, "addWbAccount");
		reply();
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(40, started.requestCode);
		assertTrue(started.intent.getBooleanExtra("hardback", false));
		String page = started.intent.getStringExtra("web");
		assertTrue(page.startsWith(Public.server));
		// the sign-in page, as the web view submits it
		assertTrue(post("/htv/LoginServlet?CMD=WEIBOPAGE", "userId=" + userId + "&wbAccount=wb9").contains("ugc://success"));
		WebNgtv web = Robolectric.buildActivity(WebNgtv.class, started.intent).setup().get();
		WebView webView = (WebView) web.findViewById(web.id("webview"));
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "ugc://success");
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		reply();

		// The intent passed back is the one that was started; only the result code matters here.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		reply();
		assertTrue(screen.isFinishing());
		// The screen finishes and starts a new AccountManager; the test opens one itself to read
		// the refreshed account.
		assertEquals(AccountManager.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen = open();
		assertEquals(View.VISIBLE, shown(screen, "exist"));
		assertEquals("wb9", text(screen, "tvWbAccount"));

		// A cancelled sign-in only gives the failure toast.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		// With no server reachable, asking for the Weibo settings fails and an alert appears;
		// confirming it closes the account screen.
		Public.server = "http://localhost:1";
		click(screen, "alterWbAccount");
		reply();
		assertEquals("获取微博设置接口失败", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		reply();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void mailBoxIsCheckedSavedAndShown() throws Exception {
		login("userName=Tom");
		AccountManager screen = open();
		click(screen, "alterMailBox");
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		// Opening from the account screen starts AlterMailBox in binding mode; the test builds it
		// from that very intent.
		assertEquals(AlterMailBox.ACTION_BINDING, started.intent.getIntExtra("action", 0));
		AlterMailBox mail = Robolectric.buildActivity(AlterMailBox.class, started.intent).setup().get();
		save(mail);
		assertEquals("请输入邮箱账号", ShadowToast.getTextOfLatestToast());
		EditText etMail = (EditText) mail.findViewById(mail.id("etMail"));
		etMail.setText("tom@mail");
		save(mail);
		assertEquals("邮箱账号格式有误,请重新输入", ShadowToast.getTextOfLatestToast());
		etMail.setText("tom@mail.com");
		save(mail);
		reply();
		assertEquals(Activity.RESULT_OK, shadowOf(mail).getResultCode());
		// Logging in again with the stored account and the password "pw" returns a record holding
		// the new address, proving it reached the server.
		assertTrue(post("/htv/LoginServlet?CMD=LOGIN", "account=" + StaticSp.get(mail, "account", "") + "&password=pw")
				.contains("tom@mail.com"));
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals("tom@mail.com", text(screen, "tvMailBox"));

		// In alter mode the back key cancels and closes without saving.
		mail = Robolectric.buildActivity(AlterMailBox.class, new Intent().putExtra("action", AlterMailBox.ACTION_ALTER)).setup().get();
		mail.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mail).getResultCode());
		assertTrue(mail.isFinishing());
		mail = Robolectric.buildActivity(AlterMailBox.class, new Intent().putExtra("action", AlterMailBox.ACTION_ALTER)).setup().get();
		((EditText) mail.findViewById(mail.id("etMail"))).setText("tom@mail.com");
		Public.server = "http://localhost:1";
		save(mail);
		reply();
		assertEquals("修改失败，请稍后再试！", alert());
	}

	@Test
	public void passwordNicknameAndSummaryAreSavedWhereTheyAreRead() throws Exception {
		login("userName=Tom");
		AccountManager screen = open();
		// Each row gives the view clicked, the request code the child must be started with, the
		// toast for saving an empty value, the value saved, and the view that must show it, which
		// is null for the password.
		String[][] cases = { { "alterUserName", "35", "请输入昵称", "Jerry", "tvUserName" },
				{ "alterSummary", "50", "请输入简介", "about me", "tvSummary" }, { "alterPwd", "30", "请输入密码", "newpw", null } };
		for (String[] c : cases) {
			click(screen, c[0]);
			ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
			assertEquals(Integer.parseInt(c[1]), started.requestCode);
			// The started class is loaded by name and must be AlterUserName or a subclass, since
			// asSubclass throws otherwise; all three edits share the etValue field and the save
			// button.
			AlterUserName alter = Robolectric.buildActivity(Class.forName(started.intent.getComponent()
					.getClassName()).asSubclass(AlterUserName.class), started.intent).setup().get();
			save(alter);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			((EditText) alter.findViewById(alter.id("etValue"))).setText(c[3]);
			save(alter);
			reply();
			assertEquals(Activity.RESULT_OK, shadowOf(alter).getResultCode());
			shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
			if (c[4] != null) {
				assertEquals(c[3], text(screen, c[4]));
			}
		}
		// The old password "pw" no longer logs in, and the server answers "0".
		assertEquals("0", post("/htv/LoginServlet?CMD=LOGIN", "account=" + StaticSp.get(screen, "account", "") + "&password=pw"));
		// The stored name is cleared so that "Jerry" can only come back from the following login
		// with the new password.
		StaticSp.put(screen, "userName", "");
		Login login = new Login(screen);
		// The password saved locally by the edit is the new one, and logging in with it brings
		// back the nickname stored on the server.
		assertEquals("newpw", login.getLastLoginInfo().password);
		login.setParams(login.getLastLoginInfo().account, login.getLastLoginInfo().password, true, false, 0);
		login.login(null);
		reply();
		assertEquals("Jerry", StaticSp.get(screen, "userName", ""));
	}
}
