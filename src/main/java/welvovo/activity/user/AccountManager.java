/*
 * Shows the signed-in user's account details read from StaticSp and sends each edit button to a
 * sub-screen started for a result, refreshing the matching field when that screen returns. Weibo
 * binding takes two steps: onWeiboSettings asks LoginServlet for an authorization address, the
 * reply listener parses it and posts it to mHandler, and startWeboSettings opens that address in
 * WebNgtv. Unbinding sends a GET and swaps the exist/noExist panels when it succeeds. After a
 * successful authorization the user is logged in again with the last saved credentials and the
 * screen is rebuilt.
 */
package welvovo.activity.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.android.util.network.JHttpManager;
import org.android.util.network.JHttpReply;
import org.android.util.network.JHttpUtils;
import org.android.util.network.JOnHttpResult;
import org.json.JSONException;
import org.json.JSONObject;

import smc.hitv.activity.user.Login;

import welvovo.activity.util.ActivityTheme;
import welvovo.activity.web.WebNgtv;
import welvovo.base.User;
import welvovo.data.Public;
import welvovo.data.StaticSp;
import welvovo.managers.UserManager;
import welvovo.skin.Skin;
import welvovo.util.Alert;
import welvovo.util.http.HttpManager;
import welvovo.util.http.HttpUtils;
import welvovo.util.http.Networks;
import welvovo.util.info.LoginInfo;

/**
 * <p>
 * 简述：账户管理
 *
 */
public class AccountManager extends ActivityTheme implements View.OnClickListener {
	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * created the activity; the Weibo listener below reports both outcomes only through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Whichever button closes the alert, the whole screen finishes, because the way
			// argument is ignored.
			case MSG_GETWEBOSETTING_FAILED:
				new Alert(AccountManager.this).showText("获取微博设置接口失败",
						"确定", new Alert.OnAlertListener() {

							public void setOnListener(int way) {
								finish();
							}
						});
				break;

			case MSG_GETWEBOSETTING_SUCC:
				Bundle bd = msg.getData();
				// The address travels in the message Bundle under KEY_WEBOSETTINGADDR, where
				// mOnRecvWeboSettingAddr put it.
				String addr = bd.getString(KEY_WEBOSETTINGADDR);
				startWeboSettings(addr);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Parses the HTVWEIBO reply. The status_value field holds a second JSON object as text, so it
	 * is parsed twice, and weiboUrl is read from the inner object. A null result, a missing key or
	 * malformed JSON all end in aborted(-1).
	 */
	private HttpUtils.OnHttpListener mOnRecvWeboSettingAddr = new HttpUtils.OnHttpListener() {
		@Override
		public void completed(Object result) {
			if (result == null) {
				aborted(-1);
			} else {
				// The cast relies on connection() asking for HttpUtils.RETURN_STRING.
				String strjs = (String)result;
				try {
					JSONObject json = new JSONObject(strjs);
					String jsresult = json.getString("status_value");
					
					JSONObject jsonAddr = new JSONObject(jsresult);
					String addr = jsonAddr.getString("weiboUrl");
					if (addr != null) {
						Message msg = new Message();
						msg.what = MSG_GETWEBOSETTING_SUCC;
						Bundle bundle = new Bundle();
						bundle.putString(KEY_WEBOSETTINGADDR, addr);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
						return;
					}
				
				} catch (JSONException e) {
					// A parse error falls through to the aborted call below instead of returning.
					e.printStackTrace();
				}
				aborted(-1);
			}
		}

		@Override
		public void aborted(int exceptionCode) {
			// Every failure, whatever its exception code, becomes the same failure message.
			mHandler.sendEmptyMessage(MSG_GETWEBOSETTING_FAILED);
		}
	};

	/**
	 * Codes for mHandler messages only; they are separate from the request codes in
	 * onActivityResult, so 35 here does not clash with the nickname request.
	 */
	private static final int MSG_GETWEBOSETTING_FAILED = 35;
	private static final int MSG_GETWEBOSETTING_SUCC = 36;
	private static final String KEY_WEBOSETTINGADDR = "WEBOSETTINGSADDR";
	private TextView tvUserName, tvAccount, tvWbAccount;
	private TextView tvMailBox, tvSummary;
	private LinearLayout exist, noExist;
	private Skin mSkin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkin = new Skin(this);
		setScreen(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// -1 means no stored user. In that case no layout is set and init is skipped, so the view
		// fields stay null and the screen stays empty.
		if (StaticSp.getUserId(this) != -1L) { // 登陆
			setContentView(mSkin.getLayoutFromIdentifier("welvovo_account"),
					TITLE_THEME, mSkin);
			setTitle(mSkin.getStringFromIdentifier("welvovoTitleAccountManager"));
			init();
		}
	}

	private void init() {
		tvUserName = (TextView) findViewById(mSkin.id("tvUserName"));
		tvAccount = (TextView) findViewById(mSkin.id("tvAccount"));
		tvWbAccount = (TextView) findViewById(mSkin.id("tvWbAccount"));
		tvMailBox = (TextView) findViewById(mSkin.id("tvMailBox"));
		tvSummary = (TextView) findViewById(mSkin.id("tvSummary"));

		exist = (LinearLayout) findViewById(mSkin.id("exist"));
		noExist = (LinearLayout) findViewById(mSkin.id("noExist"));

		findViewById(mSkin.id("alterPwd")).setOnClickListener(this);
		findViewById(mSkin.id("alterUserName")).setOnClickListener(this);
		findViewById(mSkin.id("alterMailBox")).setOnClickListener(this);
		findViewById(mSkin.id("alterWbAccount")).setOnClickListener(this);
		findViewById(mSkin.id("alterSummary")).setOnClickListener(this);
		findViewById(mSkin.id("alterHeadPhoto")).setOnClickListener(this);
		findViewById(mSkin.id("btRemoveWbAccount")).setOnClickListener(this);
		findViewById(mSkin.id("addWbAccount")).setOnClickListener(this);

		// Every field is read from StaticSp, so values the sub-screens wrote there show up when
		// they are read again.
		tvUserName.setText(StaticSp.get(this, "userName", ""));
		tvAccount.setText(StaticSp.get(this, "userPhone", ""));
		String email = StaticSp.get(this, "userEmail", "");
		// An empty value shows the placeholder 无, and onClick later compares the mail text with
		// that placeholder to choose the mail box action.
		tvMailBox.setText(TextUtils.isEmpty(email) ? "无" : email);
		String summary = StaticSp.get(this, "userSummary", "");
		// A summary made only of whitespace also counts as empty, unlike the email check above.
		tvSummary
				.setText((summary == null || "".equals(summary.trim())) ? "无"
						: summary);
		// A binding state of 2 shows the add panel. Any other value shows the bound account and
		// its name.
		if (StaticSp.isWeiboBinding(this) == 2) {
			noExist.setVisibility(View.VISIBLE);
			exist.setVisibility(View.GONE);
		} else {
			exist.setVisibility(View.VISIBLE);
			noExist.setVisibility(View.GONE);
			tvWbAccount.setText(StaticSp.get(this, "userWbAccount", ""));
		}
	}

	private void unbind() {
		// The dialog is dismissed in the reply callback whatever the outcome.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在为您解除绑定微博");
		JHttpUtils connect = JHttpManager.create(this,
				JHttpManager.JHttpMethod.HTTPGET);
		connect.setUrl(Public.ab("/htv/LoginServlet?CMD=UNBIND"));
		connect.setEntity("userId=" + StaticSp.getUserId(this));
		connect.startConnection(new JOnHttpResult() {
			@Override
			public void reply(JHttpReply reply) {
				progressDialog.dismiss();
				String result = (String) reply.getReplyMsg();
				// Success means a positive number, e.g. "1". An empty reply, "0" or text counts as
				// failure.
				if (!TextUtils.isEmpty(result) && Public.isNumber(result)
						&& Integer.parseInt(result) > 0) {
					noExist.setVisibility(View.VISIBLE);
					exist.setVisibility(View.GONE);

					// Stores 2, the value init treats as no bound account, so the right panel
					// still shows when the screen is rebuilt.
					StaticSp.put(AccountManager.this, "isBinding", 2);
					Toast.makeText(AccountManager.this, "解除成功",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AccountManager.this, "解除失败，请稍后重试",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	  /**建立网络连接*/
    private void connection(Context context, String url ,String data, HttpUtils.OnHttpListener resultListener) {
    	// Picks the HttpUtils variant for the stored connection mode and asks for a String result.
    	// The listener is optional, so a null one starts the request without a callback.
    	HttpUtils mHttpUtils = HttpManager.createHttpUtils(context, StaticSp.getHttpConnectionMode(context));
		mHttpUtils.setReturnType(HttpUtils.RETURN_STRING);
		mHttpUtils.setUrl(url);
		mHttpUtils.setEntity(data);
		if(resultListener != null){
			mHttpUtils.setOnHttpListener(resultListener);
		}
		mHttpUtils.startConnection();
    }

	private void onWeiboSettings() {
		UserManager usMan = UserManager.CreateUserManager();
		User user = usMan.getUserInfo();
		String usid = user.getUserId();
		if (usid == null) {
			// A missing user id takes the same path as a failed request: an alert, then the screen
			// closes.
			mHandler.sendEmptyMessage(MSG_GETWEBOSETTING_FAILED);
			return;
		}
		// 发送请求获取微博授权设置地址
		String url = Public.ab("/htv/LoginServlet?CMD=HTVWEIBO");
		String entity = "userId=" + usid;
		connection(this, url, entity, mOnRecvWeboSettingAddr);
	}

	private void startWeboSettings(String addr) {
		Intent wIntent = new Intent();
		wIntent.putExtra("TitleName", "微博授权");
		wIntent.putExtra("web", addr);
		wIntent.putExtra("hardback", true);
		wIntent.setClass(this, WebNgtv.class);
		// Request code 40 brings the outcome back to onActivityResult, which treats RESULT_OK as a
		// finished authorization.
		doStartActivityForResult(wIntent, 40, -11);
	}

	public void onClick(View v) {
		// Each button maps to a request code that onActivityResult handles: 30 password, 35
		// nickname, 40 Weibo (through startWeboSettings), 45 mail box, 50 summary, 55 head photo.
		int id = v.getId();
		if (id == mSkin.id("alterPwd"))// 修改密码
			doStartActivityForResult(AlterPwd.class, 30,
					-11);
		else if (id == mSkin.id("addWbAccount")||id==mSkin.id("alterWbAccount"))// 绑定微博账号
			onWeiboSettings();
		else if (id == mSkin.id("btRemoveWbAccount")) {// 解除绑定微博
			// Unbinding starts only when isConnectInternet reports a connection; otherwise the
			// click does nothing here.
			if (Networks.isConnectInternet(this, true)) {
				unbind();
			}
		} else if (id == mSkin.id("alterUserName"))// 修改昵称
			doStartActivityForResult(AlterUserName.class, 35,
					-11);
		else if (id == mSkin.id("alterMailBox")) {// 邮箱绑定
			Intent wIntent = new Intent();
			// The action comes from the text on screen: the placeholder 无 means no mail box yet,
			// so binding; anything else means altering.
			wIntent.putExtra("action", tvMailBox.getText().toString()
					.equals("无") ? AlterMailBox.ACTION_BINDING
					: AlterMailBox.ACTION_ALTER);
			wIntent.setClass(this, AlterMailBox.class);
			doStartActivityForResult(wIntent, 45, -11);
		} else if (id == mSkin.id("alterSummary"))// 修改简介
			doStartActivityForResult(AlterSummary.class, 50,
					-11);
		else if (id == mSkin.id("alterHeadPhoto"))// 修改头像
			doStartActivityForResult(AlterHeadPhoto.class, 55,
					-11);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 30:
			break;
		case 35:
			// The nickname is reloaded whatever the result code.
			tvUserName.setText(StaticSp.get(this, "userName", ""));
			break;
		case 40:
			if (resultCode == RESULT_OK) {
                Toast.makeText(this, "授权成功", Toast.LENGTH_LONG).show();
				
				/** 获取用户详细信息 */
				Login mLogin = new Login(this);
				// The last saved login info supplies the account, password and login options for a
				// fresh login that refreshes the user details.
				LoginInfo loginInfo = mLogin.getLastLoginInfo();
				mLogin.setParams(loginInfo.account, loginInfo.password, loginInfo.isLearnPwd(), loginInfo.isActionLogin(), loginInfo.getLoginType());
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage("更新您的信息...");
				dialog.show();
				
				mLogin.login(new Login.OnReply() {
					@Override
					public void reply(boolean isNetworkOk) {
						dialog.cancel();
						// Whatever isNetworkOk says, the screen restarts itself so onCreate and
						// init read the updated values.
						startActivity(new Intent(AccountManager.this, AccountManager.class));
						finish();
					}
				});
			} else { // 授权失败

                Toast.makeText(this, "授权失败", Toast.LENGTH_LONG).show();
				
			}
			
			break;
		case 45:
			if (resultCode == RESULT_OK) {
				String mailBox = StaticSp.get(this, "userEmail", "");
				// Only RESULT_OK refreshes the field, and an empty address shows the same
				// placeholder init uses.
				tvMailBox.setText(mailBox.equals("") ? "无" : mailBox);
			}
			break;
		case 50:
			if (resultCode == RESULT_OK) {
				String summary = StaticSp.get(this, "userSummary", "");
				// Unlike init, a whitespace-only summary is shown as it is rather than as 无.
				tvSummary.setText(summary.equals("") ? "无" : summary);
			}
			break;
		case 55:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
