/*
 * Takes an email address, checks that it is not empty and is well formed, and sends it with the
 * user id to INSERTEMAIL. The action extra from AccountManager only switches the title and
 * messages between binding and altering. completed treats a positive numeric reply as success,
 * stores the address under userEmail and returns RESULT_OK. Any other reply goes through aborted,
 * which closes the progress dialog and shows an alert.
 */
package welvovo.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import welvovo.data.Public;
import welvovo.data.StaticSp;
import welvovo.skin.Skin;
import welvovo.util.Alert;
import welvovo.util.http.Networks;

/**
 * <p>
 * 简述：修改、绑定邮箱
 *
 */
public class AlterMailBox extends UManager implements View.OnClickListener {
	/** 修改邮箱 */
	public static final int ACTION_ALTER = 1;
	/** 绑定邮箱 */
	public static final int ACTION_BINDING = 2;
	private EditText etMail;
	private String mail;
	/** 当前操作 */
	private int action = ACTION_BINDING;
	private Skin mSkin;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkin = new Skin(this);
		// Binding is the default when the caller passes no action.
		action = getIntent().getIntExtra("action", ACTION_BINDING);
		setContentView(mSkin.getLayoutFromIdentifier("welvovo_alter_email"),
				TITLE_THEME, mSkin);
		setTitle(action == ACTION_BINDING ? "绑定邮箱" : "修改邮箱");
		Button btSave = new Button(this);
		btSave.setText("保存");
		btSave.setTextColor(mSkin.getColorFromIdentifier("welvovo_layoutTitleBtTc"));
		btSave.setBackgroundDrawable(mSkin.getDrawableFromIdentifier("welvovo_title_regist"));
		btSave.setOnClickListener(this);
		setDefTitleRightView(btSave);
		setKeyBack(false);
		etMail = (EditText) findViewById(mSkin.id("etMail"));
	}

	@Override
	public void onClick(View v) {
		if (Networks.isConnectInternet(this, true)) {// 网络连接
			// The typed text is kept in mail so completed stores exactly what was sent.
			mail = etMail.getText().toString();
			if (mail.equals("")) {
				Toast.makeText(this, "请输入邮箱账号", Toast.LENGTH_LONG).show();
				return;
			}
			if (!Public.isMailBox(mail)) {
				Toast.makeText(this, "邮箱账号格式有误,请重新输入", Toast.LENGTH_LONG).show();
				return;
			}
			showProgressDialog("请稍后", "正在提交...");
			connection(Public.ab("/htv/HomeServlet?CMD=INSERTEMAIL"), "userId="
					+ StaticSp.getUserId(this) + "&userEmail=" + mail);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean key = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back and the title's left button both report RESULT_CANCELED, so AccountManager
			// keeps the address it already shows.
			doSetResult(RESULT_CANCELED);
			key = true;
		} else {
			key = super.onKeyDown(keyCode, event);
		}
		return key;
	}

	protected void onClickDefLeftButton(View v) {
		doSetResult(RESULT_CANCELED);
	}

	public void aborted(int exceptionCode) {
		closeProgressDialog();
		new Alert(this).showText((action == ACTION_BINDING ? "绑定失败" : "修改失败")
				+ "，请稍后再试！");
	}

	@Override
	public void completed(Object result) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for both outcomes, before the reply is judged.
		imm.hideSoftInputFromWindow(etMail.getWindowToken(), 0);
		// For example, "1" succeeds, while "0" or non-numeric text goes to aborted(1).
		if (Public.isNumber(result.toString())
				&& Integer.parseInt(result.toString().trim()) > 0) {
			Toast.makeText(this, action == ACTION_BINDING ? "绑定成功" : "修改成功",
					Toast.LENGTH_LONG).show();
			StaticSp.put(this, "userEmail", mail);
			doSetResult(RESULT_OK);
			closeProgressDialog();
		} else {
			aborted(1);
		}
	}
}
