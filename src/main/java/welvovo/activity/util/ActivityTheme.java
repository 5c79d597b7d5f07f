/*
 * Replaces the window title with a custom title bar inflated from the welvovo_title_theme layout
 * and skinned through a Skin. Each setContentView overload requests FEATURE_CUSTOM_TITLE, then
 * adds the content and installs the title layout. It then runs initTitleTheme to find the bar's
 * views, apply skin backgrounds and build the default left and right buttons. The hidetitle flag
 * set by setNoTitle switches this whole path off and leaves the title fields null, so the setters
 * below fall back to the platform title. The theme int picks the bar's look: TITLE_THEME_DEF hides
 * the back button, and TITLE_THEME_OK adds the send button.
 */
package welvovo.activity.util;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import welvovo.skin.Skin;

/**
 * 基于原有的ActivityUtil添加了主题背景图片 
 * 添加设置title左右按钮布局
 */
public class ActivityTheme extends ActivityUtils {
	
	/**
	 * These values are compared with == rather than tested as bit flags, so a caller passes
	 * exactly one of them.
	 */
	public static final int TITLE_THEME = 0x00000100;
	public static final int TITLE_SYSTEM = 0x00000001;
	/** 主题:默认 (隐藏左按钮, 标题靠左)*/
	public static final int TITLE_THEME_DEF = 0x10;
	/** 默认主題(右侧带"发送"按钮) */
	public static final int TITLE_THEME_OK = 0x1000;
	
	/**
	 * Views of the custom title bar, filled by initTitleTheme. They stay null while hidetitle is
	 * set, and the null checks in the setters below rely on that.
	 */
	protected View defTitleLayout;
	protected LinearLayout defTitleLeftViewLayout;
	protected LinearLayout defTitleRightViewLayout;
	protected TextView mTitleView;
	protected LinearLayout titleContent;
	
	/**
	 * Set by setNoTitle; it must be set before any setContentView overload runs so that no custom
	 * title feature is requested.
	 */
	protected boolean hidetitle = false;
	/**
	 * Holds the Skin passed to the two overloads that take one. initTitleTheme uses its own
	 * argument instead, creating a package Skin when that argument is null.
	 */
	protected Skin mSkin;
	protected Button defLeftBt;
	protected Button defRightBt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 设置隐藏title
	 */
	@Override
	protected void setNoTitle() {
		// Recorded so the setContentView overloads skip the custom title, since the platform
		// refuses to combine FEATURE_NO_TITLE with FEATURE_CUSTOM_TITLE.
		hidetitle = true;
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * 布局文件中要有定义好主题
	 * @param layoutResID
	 * @param titletheme
	 */
	public void setContentView(int layoutResID,int titletheme) {
		// Window features must be requested before content is added. So the order is: the request
		// first, then the layout, then setFeatureInt once the content is in place.
		if (hidetitle == false) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		// Goes through this class's overridable setContentView rather than super, unlike the other
		// overloads.
		setContentView(layoutResID);
		if (hidetitle == false) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, idLayout("welvovo_title_theme"));
			initTitleTheme(titletheme,null);
		}
	}
	
	public void setContentView(View view, ViewGroup.LayoutParams params,int titletheme) {
		if (hidetitle == false) {
			super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		super.setContentView(view, params);
		if (hidetitle == false) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, idLayout("welvovo_title_theme"));
			initTitleTheme(titletheme,null);
		}
	}
	
	public void setContentView(View view,int titletheme) {
		// This overload and the two below also skip the custom bar for TITLE_SYSTEM, which leaves
		// the platform title in place.
		if (hidetitle == false && titletheme != TITLE_SYSTEM) {
			super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		super.setContentView(view);
		if (hidetitle == false && titletheme != TITLE_SYSTEM) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, idLayout("welvovo_title_theme"));
			initTitleTheme(titletheme,null);
		}
	}
	
	public void setContentView(View view,int titletheme, Skin skin) {
		// Stored even when the custom bar is skipped.
		this.mSkin = skin;
		if (hidetitle == false && titletheme != TITLE_SYSTEM) {
			super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		super.setContentView(view);
		if (hidetitle == false && titletheme != TITLE_SYSTEM) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, idLayout("welvovo_title_theme"));
			initTitleTheme(titletheme,skin);
		}
	}
	
	public void setContentViewByID(int layoutResID, int titletheme, Skin skin) {
		this.mSkin = skin;
		if (hidetitle == false && titletheme != TITLE_SYSTEM) {
			super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		super.setContentView(layoutResID);
		if (hidetitle == false && titletheme != TITLE_SYSTEM) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, idLayout("welvovo_title_theme"));
			initTitleTheme(titletheme,skin);
		}
	}
	
	/**
	 * Needs the custom title layout already installed, because the id() lookups below find views
	 * from welvovo_title_theme. Both buttons are created anew on every call, so a second call
	 * replaces the left button and drops any text set on it.
	 */
	protected void initTitleTheme(int titletheme,Skin mSkin) {
		if (mSkin == null) mSkin = new Skin(this,getPackageName());
		titleContent = (LinearLayout) findViewById(android.R.id.content);
		defTitleLayout = findViewById(id("defTitleLayout"));
		defTitleLayout.setBackgroundDrawable(mSkin.getDrawableFromIdentifier("welvovo_title_background"));
		
		mTitleView = ((TextView)findViewById(android.R.id.title));
		defTitleLeftViewLayout = ((LinearLayout) findViewById(id("titleLeftViewLayout")));
		defTitleRightViewLayout = ((LinearLayout) findViewById(id("titleRightViewLayout")));
		defTitleRightViewLayout.setPadding(0, 3, 0, 3);
		
		defLeftBt = new Button(this);
		defLeftBt.setBackgroundDrawable(mSkin.getDrawableFromIdentifier("welvovo_bt_back_bg"));
		
		defRightBt = new Button(this);
		defRightBt.setBackgroundDrawable(mSkin.getDrawableFromIdentifier("smc_okbtn_bg"));
		defRightBt.setTextSize(16);
		defRightBt.setText("发送");
		
		defLeftBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickDefLeftButton(v);
			}
		});
		// The left button is always installed and is hidden only for TITLE_THEME_DEF. The right
		// button is installed only for TITLE_THEME_OK, so every other theme leaves the right
		// layout empty.
		setDefTitleLeftView(defLeftBt);
		if (titletheme == ActivityTheme.TITLE_THEME_DEF ) {
			defLeftBt.setVisibility(View.GONE);
			mTitleView.setGravity(Gravity.LEFT);
			mTitleView.setPadding(10, 0, 0, 0);
		} else if (titletheme == ActivityTheme.TITLE_THEME_OK) {
			setDefTitleRightView(defRightBt);
		}
	}
	
	protected void setDefTitleBgResource(int resid) {
		if (defTitleLayout != null) {
			defTitleLayout.setBackgroundResource(resid);
		}
	}
	
	protected void setDefTitleBgColor(int color) {
		if (defTitleLayout != null) {
			defTitleLayout.setBackgroundColor(color);
		}
	}
	
	protected void setDefTitleBgDrawable(Drawable drawable) {
		if (defTitleLayout != null) {
			defTitleLayout.setBackgroundDrawable(drawable);
		}
	}
	
	/**
	 * Replaces every child of the android.R.id.content view, not of the title bar, with mView. It
	 * does nothing before initTitleTheme has run or when mView is null.
	 */
	protected void setTitleView(View mView) {
		if (titleContent != null && mView != null) {
			titleContent.removeAllViews();
			titleContent.addView(mView);
		}
	}
	
	protected void setTitleView(int resLayoutId) {
		setTitleView(View.inflate(this, resLayoutId, null));
	}
	
	protected void setDefTitleLeftView(View view) {
		if (defTitleLeftViewLayout != null) {
			defTitleLeftViewLayout.removeAllViews();
			defTitleLeftViewLayout.addView(view);
		}
	}
	
	protected void setDefTitleRightView(View view) {
		if (defTitleRightViewLayout != null) {
			defTitleRightViewLayout.removeAllViews();
			defTitleRightViewLayout.addView(view);
		}
	}
	
	/**
	 * Unlike the other setters, these two assume initTitleTheme has already created defLeftBt.
	 */
	protected void setDefLeftBtText(CharSequence text) {
		defLeftBt.setText(text);
	}
	
	protected void setDefLeftBtText(int text) {
		defLeftBt.setText(text);
	}
	
	/**
	 * Default action of the back button; a subclass overrides this to change what the button does.
	 */
	protected void onClickDefLeftButton(View v) {
		doFinish(); 
	}
	
	/**
	 * Writes into the custom title text when it exists. Otherwise it falls back to the platform
	 * title, which is the case when the bar is hidden or not yet built.
	 */
	public void setTitle(CharSequence title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
		} else {
			super.setTitle(title);
		}
	}
	
	public void setTitle(int stringId) {
		if (mTitleView != null) {
			mTitleView.setText(stringId);
		} else {
			super.setTitle(stringId);
		}
	}
	
	/**
	 * colorId goes straight to setTextColor, so it is a colour value, not a resource id.
	 */
	public void setTitleColor(int colorId) {
		if (mTitleView != null) {
			mTitleView.setTextColor(colorId);
		} else {
			super.setTitleColor(colorId);
		}
	}

}
