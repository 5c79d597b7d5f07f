/*
 * Lets the user edit one profile field: onCreate builds the skinned form with a save button in the
 * title bar, onClick posts userId and the trimmed value to the UPDATEUSER command, and the reply
 * comes back through completed or aborted from UManager. Subclasses change only name and key in
 * their constructors, which run before onCreate, so the title and hint already use the new name.
 */
package welvovo.activity.user;

import android.os.Bundle;
import android.view.View;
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
 * 简述：修改昵称; AlterSummary、AlterPwd以其他的name与key沿用此界面
 *
 */
public class AlterUserName extends UManager implements View.OnClickListener {
	/** 修改的项目 */
	protected String name = "昵称";
	/** 服务器的参数名, 也是StaticSp中的键 */
	protected String key = "userName";
	private EditText etValue;
	/**
	 * The trimmed text last sent, kept so completed stores exactly what the server accepted.
	 */
	private String value;
	private Skin mSkin;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkin = new Skin(this);
		setContentView(mSkin.getLayoutFromIdentifier("welvovo_alter_value"), TITLE_THEME, mSkin);
		setTitle("修改" + name);
		Button btSave = new Button(this);
		btSave.setText("保存");
		btSave.setTextColor(mSkin.getColorFromIdentifier("welvovo_layoutTitleBtTc"));
		btSave.setBackgroundDrawable(mSkin.getDrawableFromIdentifier("welvovo_title_regist"));
		btSave.setOnClickListener(this);
		setDefTitleRightView(btSave);
		etValue = (EditText) findViewById(mSkin.id("etValue"));
		etValue.setHint(name);
	}

	@Override
	public void onClick(View v) {
		// With no network the Networks toast is the only feedback and nothing is sent.
		if (Networks.isConnectInternet(this, true)) {
			value = etValue.getText().toString().trim();
			if (value.equals("")) {
				Toast.makeText(this, "请输入" + name, Toast.LENGTH_LONG).show();
				return;
			}
			showProgressDialog("请稍后", "正在提交...");
			// For example, userId 5 with key userSummary and value hi gives the body
			// "userId=5&userSummary=hi".
			connection(Public.ab("/htv/LoginServlet?CMD=UPDATEUSER"), "userId="
					+ StaticSp.getUserId(this) + "&" + key + "=" + value);
		}
	}

	public void aborted(int exceptionCode) {
		closeProgressDialog();
		new Alert(this).showText("修改失败，请稍后再试！");
	}

	@Override
	public void completed(Object result) {
		// Success needs a numeric reply above zero: "1" passes, while "0", "-1" or any text go to
		// aborted(1), which also closes the dialog and shows the failure alert.
		if (Public.isNumber(result.toString()) && Integer.parseInt(result.toString()) > 0) {
			closeProgressDialog();
			Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
			// The local copy changes only after the server confirms; RESULT_OK then closes the
			// screen through doSetResult.
			StaticSp.put(this, key, value);
			doSetResult(RESULT_OK);
		} else {
			aborted(1);
		}
	}
}
