/*
 * Tests WebNgtv by itself under Robolectric's runner, with no AppTest server. open() starts it on
 * a fixed address passed as the "web" extra. Because the shadow web view keeps no history of its
 * own, open() and link() push the loaded pages onto it. That lets the tests check titles, progress
 * and reloads. They also check which activity a followed link starts (video player, SMS, none) and
 * how back walks the history before closing.
 */
package welvovo.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import welvovo.data.Public;

@RunWith(RobolectricTestRunner.class)
public class WebNgtvTest {
	private static final String START = "http://localhost/start";

	private WebNgtv web;
	private WebView webView;

	/**
	 * Each call replaces the fields used by link(), and it also puts the start address into the
	 * caller's intent. START is pushed to the history so it counts as the first page.
	 */
	private ShadowWebView open(Intent intent) {
		web = Robolectric.buildActivity(WebNgtv.class, intent.putExtra("web", START)).setup().get();
		webView = (WebView) web.findViewById(web.id("webview"));
		shadowOf(webView).pushEntryToHistory(START);
		return shadowOf(webView);
	}

	/** A link followed in the page; a page that loads enters the history, as in a real web view. */
	private Intent link(String url) {
		// The client either loads the address itself or starts something; only a page it loaded is
		// added to the history. The return is null when no activity was started, and reading it
		// removes it from the shadow's queue.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		if (url.equals(shadowOf(webView).getLastLoadedUrl())) {
			shadowOf(webView).pushEntryToHistory(url);
		}
		return shadowOf(web).getNextStartedActivity();
	}

	@Test
	public void loadsTheAddressUnderItsTitleAndReloads() {
		ShadowWebView shadow = open(new Intent().putExtra("TitleName", "微博授权"));
		assertEquals(START, shadow.getLastLoadedUrl());
		assertEquals("微博授权", ((TextView) web.findViewById(web.id("tvTitle"))).getText());
		View progress = web.findViewById(web.id("progressBar"));
		// Progress below 100 keeps the bar visible; 100 hides it.
		shadow.getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadow.getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, progress.getVisibility());

		link("http://localhost/next");
		assertEquals("http://localhost/next", shadow.getLastLoadedUrl());
		// The refresh button reloads the current page, so the last address stays the followed
		// link; menu item 1 loads the start address again.
		web.findViewById(web.id("refresh")).performClick();
		assertEquals("http://localhost/next", shadow.getLastLoadedUrl());
		web.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(START, shadow.getLastLoadedUrl());

		// Without "TitleName" the title defaults to "首页"; without "web" at all, the page is
		// Public.urlWeb with a fixed query string.
		open(new Intent());
		assertEquals("首页", ((TextView) web.findViewById(web.id("tvTitle"))).getText());
		web = Robolectric.buildActivity(WebNgtv.class).setup().get();
		assertEquals(Public.urlWeb + "?uid=13800138000&sid=welvovo-i9008-888888&mod=i9008",
				shadowOf((WebView) web.findViewById(web.id("webview"))).getLastLoadedUrl());
	}

	@Test
	public void linksPlaySendLoadOrCloseAsTheyAsk() {
		ShadowWebView shadow = open(new Intent());
		for (String video : new String[] { "http://localhost/a.mp4", "http://localhost/live.sdp?id=1", "http://localhost/b.3gp" }) {
			Intent player = link(video);
			assertEquals(Intent.ACTION_VIEW, player.getAction());
			assertEquals("video/*", player.getType());
			assertEquals(video, player.getDataString());
		}
		// An sms: link becomes SENDTO to smsto: with the text after "body=" as "sms_body"; with no
		// body the extra is the empty string.
		Intent sms = link("sms:10086?body=hello");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));
		assertEquals("", link("sms:10010").getStringExtra("sms_body"));
		// A tel: link starts nothing here and loads nothing, as the last loaded address is still
		// START.
		assertNull(link("tel:10086"));
		assertEquals(START, shadow.getLastLoadedUrl());
		assertFalse(web.isVideo("http://localhost/nodot"));
		assertFalse(web.isVideo(null));

		// A download of type video/mp4 opens the video viewer; one of no type opens the address as
		// data; an empty address starts nothing.
		web.onDownloadStart("http://localhost/c.mp4", null, null, "video/mp4", 1);
		assertEquals("video/*", shadowOf(web).getNextStartedActivity().getType());
		web.onDownloadStart("http://localhost/file.apk", null, null, null, 1);
		assertEquals("http://localhost/file.apk", shadowOf(web).getNextStartedActivity().getDataString());
		web.onDownloadStart("", null, null, null, 1);
		assertNull(shadowOf(web).getNextStartedActivity());

		assertNull(link("ugc://error"));
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
	}

	@Test
	public void backWalksTheHistoryThenCloses() {
		ShadowWebView shadow = open(new Intent());
		View btBack = web.findViewById(web.id("btCancel"));
		WebViewClient client = shadow.getWebViewClient();
		// When the start page finishes there is nothing to go back to, so the back button is
		// hidden; it appears once a second page is in the history.
		client.onPageFinished(webView, START);
		assertEquals(View.GONE, btBack.getVisibility());
		link("http://localhost/next");
		client.onPageFinished(webView, "http://localhost/next");
		assertEquals(View.VISIBLE, btBack.getVisibility());
		// The first back key calls goBack once and keeps the page open; the second, with no
		// history left, finishes and starts the home screen.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(web.isFinishing());
		assertTrue(shadowOf(web).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// With "hardback" the back button shows from the start, and clicking it walks the history
		// the same way as the back key.
		shadow = open(new Intent().putExtra("hardback", true));
		btBack = web.findViewById(web.id("btCancel"));
		assertEquals(View.VISIBLE, btBack.getVisibility());
		link("http://localhost/next");
		btBack.performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		btBack.performClick();
		assertTrue(web.isFinishing());
	}
}
