/*
 * Base activity that looks up resource ids by name in the app's own package, starts screens for a
 * result with a "key_override" extra, and closes the screen on the back key. doSetResult and the
 * back key both end in doFinish, so a subclass that overrides doFinish changes both paths.
 */
package welvovo.activity.util;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;

/**
 * Activity基类: 按名字取资源id, 带"key_override"启动界面, 返回键关闭
 */
public class ActivityUtils extends Activity {
	/** 返回键是否由本类关闭界面 */
	private boolean keyBack = true;

	/**
	 * Must run before the content view is set, as requestWindowFeature requires.
	 */
	protected void setNoTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Returns 0 when no id of that name exists, as getIdentifier does.
	 */
	public int id(String name) {
		return getResources().getIdentifier(name, "id", getPackageName());
	}

	public int idLayout(String name) {
		return getResources().getIdentifier(name, "layout", getPackageName());
	}

	protected void doFinish() {
		finish();
	}

	protected void doStartActivityForResult(Class<?> cls, int requestCode, int override) {
		doStartActivityForResult(new Intent(this, cls), requestCode, override);
	}

	protected void doStartActivityForResult(Intent intent, int requestCode, int override) {
		// The override value rides along under key_override for the started screen to read.
		intent.putExtra("key_override", override);
		startActivityForResult(intent, requestCode);
	}

	/** 设置返回结果并关闭 */
	protected void doSetResult(int resultCode) {
		setResult(resultCode);
		doFinish();
	}

	/** 设置屏幕方向 */
	protected void setScreen(int orientation) {
		setRequestedOrientation(orientation);
	}

	protected void setKeyBack(boolean keyBack) {
		this.keyBack = keyBack;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With keyBack turned off, the back key falls through to the default Activity handling.
		if (keyBack && keyCode == KeyEvent.KEYCODE_BACK) {
			doFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
