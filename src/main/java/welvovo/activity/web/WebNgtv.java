package welvovo.activity.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.ftp4j.R;

import welvovo.activity.util.ActivityUtils;
import welvovo.data.Public;
import welvovo.data.StaticSp;
import welvovo.managers.UserManager;
import welvovo.skin.Skin;
import welvovo.util.SMCLog;
import welvovo.util.http.Networks;

/**
 * 可以直接播放3种格式的视频---3gp mp4 sdp
 */
public class WebNgtv extends ActivityUtils  implements DownloadListener  {
	
	/**
	 * TAG and tag hold the same name; the log calls in this class use TAG.
	 */
	public static final String TAG = WebNgtv.class.getSimpleName();
	private final String tag = WebNgtv.class.getSimpleName();
	
	/** 【String】点播的链接*/
	public final static String KEY_WEBURL = "web";
	/** 【Boolean】是否全硬件返回键关闭页面*/
	public final static String KEY_CAN_HARDBACK = "hardback";
	/** 【String】页面的Title*/
	public final static String KEY_TITLE = "TitleName";
	public final static String KEY_CALLBACK = "WEBCALLBACK";
	
	/**
	 * The start page. It is reloaded by the home menu item, by onNewIntent, and by refresh when
	 * the current URL is unusable.
	 */
	private String path;
	private String rtspUrl ="";
	private String mTitleName;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private MyWebChromeClient webChromeClient;
	private MyWebViewClient webViewClient;
	private WebSettings webSettings; // 设置
	
	private Skin mSkin;
	private Button btBack;
	/**
	 * When true, back with no history only finishes this activity and the back button stays
	 * visible. When false, back quits through Public.quit, and onPageFinished shows the button
	 * only while history exists.
	 */
	private boolean mCanHardBack;

	private TextView mTitleView;
	/**
	 * Ordered from largest to smallest; index 2 is NORMAL, the size onCreate applies.
	 */
	private WebSettings.TextSize mTextSize[] = new WebSettings.TextSize[] { WebSettings.TextSize.LARGEST,
			WebSettings.TextSize.LARGER, WebSettings.TextSize.NORMAL, WebSettings.TextSize.SMALLER,
			WebSettings.TextSize.SMALLEST };
	
	/**
	 * The extensions isVideo matches, either as the final suffix or anywhere in the URL.
	 */
	private final String[] arrayUrl = new String[] { ".3gp", ".mp4", ".sdp" };
	
	@Override
	protected void onNewIntent(Intent intent) {
		SMCLog.e(TAG, "onNewIntent-->");
		// Ignored until onCreate has created the WebView. Without a KEY_WEBURL extra, the current
		// start page is simply reloaded.
		if (intent != null && mWebView != null) {
			if (intent.hasExtra(KEY_WEBURL)) path = intent.getStringExtra(KEY_WEBURL);
			mWebView.loadUrl(path);
		}
		super.onNewIntent(intent);
	}

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    mSkin = new Skin(this);
	    Intent intent = getIntent();
	    // Requested before setContentView, since window features must come before content.
	    setNoTitle();
	    LinearLayout mLinearLayout = new LinearLayout(this);
	    mLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	    mLinearLayout.setOrientation(LinearLayout.VERTICAL);
	    // The title bar comes from the skin and the page area from the app layout, stacked
	    // vertically.
	    mLinearLayout.addView(mSkin.getLayoutFromIdentifier("welvovo_web_ngtv_title"));
	    mLinearLayout.addView(View.inflate(this, idLayout("welvovo_web_ngtv"), null));
	    setContentView(mLinearLayout);
	    
	    // The default start page, replaced below when the intent carries KEY_WEBURL.
	    path = Public.urlWeb + "?uid=" + StaticSp.get(this, "RegisterPhoneNum", "13800138000") + "&sid=welvovo-i9008-888888&mod=i9008";
	    
	    // Must run after setContentView, since it looks up views in the installed layout, and
	    // before the settings below use mWebView.
	    newId();
		mCanHardBack = false;
		webSettings = mWebView.getSettings();	
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAllowFileAccess(true);// 设置可以访问文件 
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setTextSize(mTextSize[2]);
        webSettings.setCacheMode(32768);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSettings.setPluginsEnabled(true);
        webSettings.setLoadsImagesAutomatically(true); // 设置mWebView对象图像资源加载
        
        webViewClient = new MyWebViewClient(); 
        webChromeClient = new MyWebChromeClient();
		mWebView.setWebViewClient(webViewClient); 
		mWebView.setWebChromeClient(webChromeClient); 
		mWebView.setDownloadListener(this);
		WebView.enablePlatformNotifications();
        
		// Intent values are read after the defaults so they override them; mCanHardBack stays
		// false when the extra is absent.
		if (intent.hasExtra(KEY_WEBURL)) path = intent.getStringExtra(KEY_WEBURL);
		mCanHardBack = intent.getBooleanExtra(KEY_CAN_HARDBACK, false);
		mTitleName = intent.getStringExtra(KEY_TITLE);
		
		// Falls back to a string resource when no title extra is given.
		if (mTitleName == null) mTitleName = getString(R.string.welvovoTabLabel_1);
		mTitleView = (TextView)findViewById(id("tvTitle"));
		mTitleView.setText(mTitleName);
		
		// Forced visible in hard-back mode; otherwise onPageFinished sets its visibility after
		// each page.
		if (mCanHardBack) btBack.setVisibility(View.VISIBLE);
		mWebView.loadUrl(path);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the one onOptionsItemSelected handles, reloading the start page.
		menu.add(0, 1, 0, "首页");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			mWebView.loadUrl(path);
			break;
		}
		// Always reports the item as handled, including unknown ids.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back first walks the WebView history. Only when none is left does it clear the cache,
		// disk files included, and leave. Every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				mWebView.clearCache(true);
				if (mCanHardBack == false) {
					Public.quit(this);
				} else {
					finish();
				}
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private void newId() {
		mWebView = (WebView) findViewById(id("webview"));
		mProgressBar = (ProgressBar) findViewById(id("progressBar"));
		btBack = (Button) findViewById(mSkin.id("btCancel"));
		
		findViewById(mSkin.id("refresh")).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				refresh();
			}
		});
		
		btBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					if (mCanHardBack) {
						finish();
					}
				}
			}
		});
	}
	
	public void refresh() {
		String url = mWebView.getUrl();
		// Falls back to the start page when the WebView has no URL or one shorter than five
		// characters. The URL then goes through the same routing as a clicked link, so refreshing
		// a video URL starts the player instead of reloading.
		if (url == null || url.length() < 5) {
			url = path;
		}
		webViewClient.shouldOverrideUrlLoading(mWebView, url);
	}
	
	public void clearCache(boolean includeDiskFiles) {
		mWebView.clearCache(includeDiskFiles);
	}
	
	/**
	 * 支持播放视频3gp  mp4  sdp文件格式
	 */	
	public boolean isVideo(String url) {
		boolean ret = false;
		if (url == null || url.indexOf("tel:") >= 0) {
			return ret;
		}
		SMCLog.e(TAG, "isVideo?   " + url);
		int index = url.lastIndexOf(".");
		if (index == -1) {
			return ret;
		}
		
		String suffix = url.substring(index, url.length());
		for (int i = 0; i < arrayUrl.length; i++) {
			if (suffix.equals(arrayUrl[i]) || url.indexOf(arrayUrl[i]) != -1) {
				return true;
			}
		}
		return false;
	}
	
	private void sendSms(String url) {
		// Only called for URLs containing sms:. Text after sms: up to ?body= is the recipient and
		// the rest is the body. For example, "sms:123?body=hi" gives recipient "123" and body
		// "hi"; without ?body= the body is empty. The body is passed on exactly as it appears in
		// the URL.
		int index = url.indexOf("sms:");
		int index2 = url.indexOf("?body=", index);
		String telux;
		String content;
		if (index2 < 0) {
			// 没有短信内容
			telux = url.substring(index + "sms:".length());
			content = "";
		} else {
			telux = url.substring(index + "sms:".length(), index2);
			content = url.substring(index2 + "?body=".length(), url.length());
		}
		// smsto 开头的Uri会自动把号码填充到收件人一栏中
		Uri uri = Uri.parse("smsto:" + telux);  
		// 创建Intent，设置action为ACTION_SENDTO
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
		// 设置内容
		it.putExtra("sms_body", content);  
		// 调用startActivity方法发送该sms
		startActivity(it);
	}
	
	
	/**
	 * 下载类----去播放视频
	 */
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Null or empty URLs are ignored. A video is played only when Networks reports a
		// connection. Without one, a video URL, like any other download, is handed to an
		// ACTION_VIEW intent.
		if (url != null && (!url.equals(""))) {
			if (isVideo(url) && Networks.isConnectInternet(this, true)) {
				Public.doPlayer(this, url, 0, -1);
			} else {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	}
	
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mProgressBar.setProgress(newProgress); // 设置进度值
			// The bar hides once progress reaches 100 and reappears with the next load's first
			// update below 100.
			mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			super.onProgressChanged(view, newProgress);
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	class MyWebViewClient extends WebViewClient { // 为了接管网页的跳转
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returns true, so the WebView never navigates on its own and ordinary links
			// are loaded explicitly with loadUrl. tel: URLs get no action at all. The video test
			// runs before the sms: test, so a URL matching both goes to the player.
			SMCLog.e(TAG, "shouldOverrideUrlLoading --> " + url);
			if (url.indexOf("tel:") < 0) {
				if (isVideo(url)) {
					if (Networks.isConnectInternet(WebNgtv.this, true)) {
						Public.doPlayer(WebNgtv.this, url, 0, -1);
					}
				} else if (url.indexOf("sms:") >= 0) {
					sendSms(url);	
				} else if ("ugc://success".equals(url)) {
					UserManager.CreateUserManager().login(WebNgtv.this, null);
					setResult(RESULT_OK);
					finish();
				} else if ("ugc://error".equals(url)) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					view.loadUrl(url); 
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// In hard-back mode the button keeps the visibility onCreate gave it.
			if (mCanHardBack == false) {
				if (mWebView.canGoBack()) {
					btBack.setVisibility(View.VISIBLE);
				} else {
					btBack.setVisibility(View.GONE);
				}
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

}
