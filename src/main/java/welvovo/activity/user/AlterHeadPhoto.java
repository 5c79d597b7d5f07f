/*
 * Lets the user replace the head photo: it shows the current image, picks a picture, crops it into
 * a fixed file on external storage, and uploads that file as Base64. Request codes set the order:
 * picking returns 10, which starts the crop, and the crop returns 20, which previews the file and
 * sets save. The title's save button, id 888, uploads only when save is true; otherwise it offers
 * to pick first. After a successful upload, getUserIcon fetches the user record again and stores
 * the new face address in UserManager.
 */
package welvovo.activity.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import welvovo.activity.util.ActivityTheme;
import welvovo.data.Public;
import welvovo.data.StaticSp;
import welvovo.managers.UserManager;
import welvovo.skin.Skin;
import welvovo.util.Alert;
import welvovo.util.Json;
import welvovo.util.encode.Base64;
import welvovo.util.http.HttpManager;
import welvovo.util.http.HttpPosts;
import welvovo.util.http.HttpUtils;
import welvovo.util.http.Networks;
import welvovo.util.image.AsyncImage;

/**
 * <p>
 * 简述：头像设置
 *
 */
public class AlterHeadPhoto extends ActivityTheme implements View.OnClickListener {
	/** 关键字 */
	private static final int DIALOG_KEY = 1;
	/** 是否保存 */
	private boolean save = false;
	private ImageView icon;
	private UserManager usMng;
	private Skin mSkin;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkin = new Skin(this);
		setContentView(mSkin.getLayoutFromIdentifier("welvovo_alter_headphoto"),
				TITLE_THEME, mSkin);
		setTitle(mSkin.getStringFromIdentifier("welvovoTitleAlterHeadPhoto"));
		Button btSave = new Button(this);
		btSave.setText("保存");
		btSave.setTextColor(mSkin.getColorFromIdentifier("welvovo_layoutTitleBtTc"));
		btSave.setBackgroundDrawable(mSkin.getDrawableFromIdentifier("welvovo_title_regist"));
		// 888 lets onClick tell this title button apart from the views in the layout.
		btSave.setId(888);
		btSave.setOnClickListener(this);
		setDefTitleRightView(btSave);
		
		
		icon = (ImageView)findViewById(mSkin.id("icon"));
		
		usMng = UserManager.CreateUserManager();
		final String imageUrl = usMng.getUserInfo().getUsFace();
		icon.setTag(imageUrl);
		AsyncImage asyncImgHead = new AsyncImage(this);
		// loadImage may return a bitmap at once, which is shown below. Otherwise the callback sets
		// it later and falls back to the skin's default head image when no bitmap arrives.
		Bitmap head = asyncImgHead.loadImage(imageUrl, new AsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl1) {
				if(icon != null){
					if(imageDrawable != null){
						icon.setImageBitmap(imageDrawable);	
					}else{
						icon.setImageDrawable(mSkin.getDrawableFromIdentifier("welvovo_headphoto"));
					}
				}
			}
		});
		if(head != null){
			icon.setImageBitmap(head);
		}
		
		findViewById(mSkin.id("btSelect")).setOnClickListener(this);
	}

	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_KEY makes the upload progress dialog; showDialog and removeDialog open and
		// close it around the upload.
		return id == DIALOG_KEY ? ProgressDialog.show(this, null, "上传中...")
				: null;
	}

	private void getUserIcon() {
		HttpUtils hu = HttpManager.createHttpUtils(this,
				StaticSp.getHttpConnectionMode(this));// 根据网络环境选择连接方式
		// Asks for the first page of the user index with the stored page size. A reply goes to
		// notifyList, and failures are ignored.
		String url = Public.ab("/htv/VideoServlet?CMD=NEWUSERINDEX");
		StringBuilder sb = new StringBuilder(url);
		sb.append("&userId=").append(StaticSp.getUserId(this));
		sb.append("&phoneType=android");
		sb.append("&page=1");
		sb.append("&pageSize=").append(StaticSp.getPageCount(this));
		hu.setUrl(sb.toString());
		hu.startConnection(new HttpUtils.OnHttpListener() {
			public void completed(Object result) {
				if (result != null) {
					notifyList(result.toString());
				}
			}

			public void aborted(int exceptionCode) {

			}
		});
	}

	protected boolean notifyList(String strJson) {
		JSONObject json = Json.doJSONObject(strJson);
		// The user part is turned back into text and parsed again to get a JSONObject. Each step
		// is skipped when the one before it gave null, and then the face address stays as it was.
		if (json != null) json = Json.doJSONObject(JSONValue.toJSONString(json.get("user")));

		if (json != null) {
			usMng.getUserInfo().setUsFace(Json.doString(json.get("userImg")));
		}

		// The result is always true.
		return true;
	}

	public void onClick(View v) {
		int id = v.getId();
	    if (id == mSkin.id("btSelect")) {
		// Picking needs external storage because the crop output is written there.
		if (Public.isSdCardExist(this, true)) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction("android.intent.action.GET_CONTENT");
			startActivityForResult(intent, 10);
		}
	} else if (id == 888) {
		if (save) {// 保存
			if (Networks.isConnectInternet(this, true))
				try {
					showDialog(DIALOG_KEY);
					// getImgFile(false) reads the cropped file without deleting it.
					String strBase64 = Base64.encodeFromFile(getImgFile(false)
							.getPath());
					HttpPosts postUtils = new HttpPosts(this);
					postUtils.setUrl(Public
							.ab("/htv/LoginServlet?CMD=USERIMG"));
					postUtils
							.setConnectionTypeVersion(HttpUtils.ConnectionTypeVersion.CodeByXjm);
					// Here the user id is read as a plain key with 0 as default, unlike the
					// getUserId call in getUserIcon.
					postUtils.setEntity("userId="
							+ StaticSp.get(this, "userId", 0)
							+ "&sessionId=123" + "&imgStr=" + strBase64);
					postUtils.startConnection(new HttpUtils.OnHttpListener() {
						public void completed(Object result) {
							if (result != null && !result.equals("")) {
								JSONObject json = Json.doJSONObject(result
										.toString());
								if (json != null) {
									// Only results equal to 1 count as success. Any other value,
									// an empty reply or JSON that does not parse ends in
									// aborted(1).
									int iResult = Json.doInt(json.get("results"));
									if (iResult == 1) {
										removeDialog(DIALOG_KEY);
										Toast.makeText(AlterHeadPhoto.this,
												"操作成功", Toast.LENGTH_LONG)
												.show();
										// The result is set before the profile refresh starts, so
										// AccountManager gets RESULT_OK for request 55.
										doSetResult(RESULT_OK);
										getUserIcon();
										return;
									}
								}
							}
							aborted(1);// 提交失败
						}

						public void aborted(int exceptionCode) {
							Alert alert = new Alert(AlterHeadPhoto.this);
							alert.showText("提交失败，请稍后再试...");
							removeDialog(DIALOG_KEY);
						}
					});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					removeDialog(DIALOG_KEY);
					new Alert(this).showText("提交失败，请稍后再试...");
				}
		} else {
			new Alert(this).showText("请先选择头像图片", "选取", "取消",
					new Alert.OnAlertListener() {
						public void setOnListener(int way) {
							// 0 is the first button, 选取, which opens the same picker as btSelect.
							if (way == 0/* 确定 */) {
								if (Public.isSdCardExist(AlterHeadPhoto.this,
										true)) {
									Intent intent = new Intent();
									intent.setType("image/*");
									intent
											.setAction("android.intent.action.GET_CONTENT");
									startActivityForResult(intent, 10);
								}
							}
						}
					});
		}
	}
}

private String getImgFilePath(boolean del) {
	return getImgFile(del).getAbsolutePath();
}

private File getImgFile(boolean del) {
	// Always the same path. Passing true deletes an old file first, so an earlier image cannot
	// pass the exists check after a failed crop.
	File file = new File(Environment.getExternalStorageDirectory(),
			"/htv/image/headPhoto.jpg");
	if (del && file.exists()) {
		file.delete();
	}
	return file;
}

protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if ((resultCode == RESULT_OK) && (requestCode == 10)
			&& Public.isSdCardExist(this, true)) {
		// Asks the crop screen to write a 160 by 160 JPEG straight to the head photo file, after
		// the previous file has been deleted.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data.getData(), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("output", Uri.fromFile(new File(
				getImgFilePath(true))));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, 20);
	} else if ((resultCode == RESULT_OK)
			&& (requestCode == 20 && Public.isSdCardExist(this, true))) {
		File file = getImgFile(false);
		Log.e("HeadPhotoSetting", "img is exists ?  ");
		// Only an existing output file enables saving and shows the preview.
		if (file.exists()) {
			save = true;
			icon.setImageDrawable(Drawable.createFromPath(file
					.getAbsolutePath()));
		}
	}
	super.onActivityResult(requestCode, resultCode, data);
}
}
