/*
 * Checks the notice screens against a running HtvServer: notices are added through the server's
 * ADDNOTICE command, the screens are built with Robolectric, and each reply() lets their requests
 * finish before toasts and list rows are read. Row text is read by view name through the screen's
 * id lookup once populateItems has laid out the list.
 */
package welvovo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import welvovo.AppTest;
import welvovo.activity.notice.NoticeSms;
import welvovo.activity.notice.NoticeSystem;
import welvovo.activity.notice.NoticeUser;
import welvovo.activity.web.WebNgtv;
import welvovo.data.Public;
import welvovo.util.info.JsonVideoInfo;

public class NoticeTest extends AppTest {
	/**
	 * An end time far ahead, so notices carrying it stay current for these tests.
	 */
	private static final String LATER = "&endTime=2099-01-01 00:00:00";

	private static String notice(String fields) throws Exception {
		// Every notice gets the same date field, which the second row's tv1 shows in the first
		// test.
		return post("/htv/HomeServlet?CMD=ADDNOTICE", fields + "&date=2026-12-16");
	}

	private static ListView list(NoticeSms screen) {
		ListView listView = (ListView) screen.findViewById(screen.id("listView"));
		// Robolectric does not lay out list rows by itself; populateItems creates the children so
		// getChildAt returns them.
		shadowOf(listView).populateItems();
		return listView;
	}

	private static String row(NoticeSms screen, int position, String view) {
		// Reads one TextView of a row by resource name; the asserts use tv2 for the message text
		// and tv1 for the date.
		return ((TextView) list(screen).getChildAt(position).findViewById(screen.id(view))).getText().toString();
	}

	@Test
	public void systemNoticesAreKeptAndListedNewestFirstUntilTheyEnd() throws Exception {
		notice("noticeType=114&msg=first" + LATER);
		notice("noticeType=114&msg=second" + LATER);
		notice("noticeType=114&msg=expired&endTime=2020-01-01 00:00:00");
		notice("noticeType=114&msg=no end");
		notice("noticeType=1&msg=not a system notice" + LATER);
		NoticeSystem screen = Robolectric.buildActivity(NoticeSystem.class).setup().get();
		reply();
		// The toast counts all four type 114 notices and ignores the type 1 one; the list shows
		// only the two that end later, newest first, so "second" is row 0.
		assertEquals("收到4条新系统消息", ShadowToast.getTextOfLatestToast());
		ListView listView = list(screen);
		assertEquals(2, listView.getCount());
		assertEquals("second", row(screen, 0, "tv2"));
		assertEquals("2026-12-16", row(screen, 1, "tv1"));

		// After a click on view 888 and the replies, the toast says nothing new arrived and the
		// two rows stay listed.
		screen.findViewById(888).performClick();
		reply();
		assertEquals("暂无新系统消息", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list(screen).getCount());

		// Moving the server address away from HtvServer makes the next fetch fail, which the
		// screen reports with its failure toast.
		Public.server = "http://localhost:1";
		screen.findViewById(888).performClick();
		reply();
		assertEquals("加载失败，请稍后再试...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userNoticesAreListedInIdOrderThenDeletedOnTheServer() throws Exception {
		String userId = login("userName=a");
		notice("userId=" + userId + "&noticeType=111&msg=one");
		notice("userId=" + userId + "&noticeType=4&msg=two");
		notice("userId=99999&noticeType=111&msg=someone else's");
		NoticeUser screen = Robolectric.buildActivity(NoticeUser.class).setup().get();
		reply();
		// Only the two notices for the logged-in user's id count, not the one for id 99999; they
		// are listed in id order, so the first one added is row 0.
		assertEquals("收到2条新个人消息", ShadowToast.getTextOfLatestToast());
		ListView listView = list(screen);
		assertEquals(2, listView.getCount());
		assertEquals("one", row(screen, 0, "tv2"));
		// This reply() runs the screen's follow-up request; afterwards USERNOTICE answers "0" for
		// this user, which the test takes to mean the listed notices were deleted on the server.
		reply();
		assertEquals("0", post("/htv/HomeServlet?CMD=USERNOTICE", "userId=" + userId));

		// Another fetch finds nothing new but keeps both rows on screen.
		screen.findViewById(888).performClick();
		reply();
		assertEquals("暂无新个人消息", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list(screen).getCount());
	}

	@Test
	public void editModeMarksAndDeletesRowsForGood() throws Exception {
		notice("noticeType=114&msg=old" + LATER);
		notice("noticeType=114&msg=mid" + LATER);
		notice("noticeType=114&msg=drop" + LATER);
		NoticeSystem screen = Robolectric.buildActivity(NoticeSystem.class).setup().get();
		reply();
		// count matches the three notices added above.
		int count = 3;
		RoboMenuItem item = new RoboMenuItem(1);
		// Selecting item 1 enters edit mode: its title turns to 取消编辑, and the bottom layout and
		// each row's chDel box become visible.
		screen.onOptionsItemSelected(item);
		assertEquals("取消编辑", item.getTitle());
		assertEquals(View.VISIBLE, screen.findViewById(screen.id("layout")).getVisibility());
		ListView listView = list(screen);
		CheckBox first = (CheckBox) listView.getChildAt(0).findViewById(screen.id("chDel"));
		assertEquals(View.VISIBLE, first.getVisibility());

		Button all = (Button) screen.findViewById(screen.id("btAllSelection"));
		// The button text flips with each click between 取消标记 and 全标记.
		all.performClick();
		assertEquals("取消标记", all.getText());
		all.performClick();
		assertEquals("全标记", all.getText());
		// Checking every row by hand also flips the button to 取消标记, and unchecking any row flips
		// it back to 全标记.
		for (int i = 0; i < count; i++) {
			((CheckBox) list(screen).getChildAt(i).findViewById(screen.id("chDel"))).setChecked(true);
		}
		assertEquals("取消标记", all.getText());
		// Rows 1 and 2 are unchecked, leaving only row 0, the newest notice "drop", marked.
		for (int i = 1; i < count; i++) {
			((CheckBox) list(screen).getChildAt(i).findViewById(screen.id("chDel"))).setChecked(false);
		}
		assertEquals("全标记", all.getText());

		// Deleting removes the marked row at once, so the next newest, "mid", moves to the top.
		screen.findViewById(screen.id("btDel")).performClick();
		assertEquals(count - 1, list(screen).getCount());
		assertEquals("mid", row(screen, 0, "tv2"));
		// A fetch afterwards does not bring the deleted notice back.
		screen.findViewById(888).performClick();
		reply();
		assertEquals(count - 1, list(screen).getCount());
	}

	@Test
	public void aTappedNoticeOpensWhatItsTypeSays() throws Exception {
		String userId = login("userName=b&userPhone=13912345678");
		String[] types = { "1", "2", "3", "4", "111" };
		for (String type : types) {
			// One notice of each type for this user, all with vId 7 and a url ending in the type
			// number.
			notice("userId=" + userId + "&noticeType=" + type + "&msg=m" + type + "&vId=7&url=http://localhost/" + type);
		}
		NoticeUser screen = Robolectric.buildActivity(NoticeUser.class).setup().get();
		reply();
		ListView listView = list(screen);
		Intent[] started = new Intent[types.length];
		for (int i = 0; i < types.length; i++) {
			listView.performItemClick(listView.getChildAt(i), i, i);
			// getNextStartedActivity returns null when a click starts nothing.
			started[i] = shadowOf(screen).getNextStartedActivity();
		}
		// Type 1 opens WebNgtv on urlWeb with the user's phone as uid, and type 2 passes a
		// JsonVideoInfo with id 7.
		assertEquals(WebNgtv.class.getName(), started[0].getComponent().getClassName());
		assertEquals(Public.urlWeb + "?uid=13912345678", started[0].getStringExtra("web"));
		JsonVideoInfo item = (JsonVideoInfo) started[1].getSerializableExtra("item");
		assertEquals(7, item.id);
		// VideoInfo is built from that intent to check that the message text m2 appears exactly
		// once on screen.
		VideoInfo info = Robolectric.buildActivity(VideoInfo.class, started[1]).setup().get();
		ArrayList<View> shown = new ArrayList<View>();
		info.getWindow().getDecorView().findViewsWithText(shown, "m2", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		// Type 3 starts a system ACTION_VIEW for its url, type 4 passes its url as the web extra,
		// and type 111 starts nothing.
		assertEquals(Intent.ACTION_VIEW, started[2].getAction());
		assertEquals("http://localhost/3", started[2].getDataString());
		assertEquals("http://localhost/4", started[3].getStringExtra("web"));
		assertNull(started[4]);
	}
}
