/*
 * Base screen for a list of stored notices, with an edit mode for marking and deleting them.
 * onCreate builds the skinned layout and a title refresh button; subclasses then call init to bind
 * views, fill list and sp, and call refreshAdapter. MyAdapter calls back into getView for each
 * row, and each row's checkbox listener writes that row's focus flag. The delete button removes
 * focused items from list and blanks their entries in sp, and tapping a row dispatches on
 * noticeType to open a web page or a video screen.
 */
package welvovo.activity.notice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import welvovo.activity.VideoInfo;
import welvovo.activity.user.UManager;
import welvovo.activity.web.WebNgtv;
import welvovo.data.MySP;
import welvovo.data.Public;
import welvovo.data.StaticSp;
import welvovo.skin.Skin;
import welvovo.util.MyAdapter;
import welvovo.util.SMCLog;
import welvovo.util.info.JsonVideoInfo;

public abstract class NoticeSms extends UManager implements
		View.OnClickListener,MyAdapter.OnAdapterListener {
	protected Button btAll;
	protected Skin mSkin;
	protected MyAdapter adapter;
	protected ArrayList<NoticeInfo> list;
	protected ListView listView;
	protected View toolbarLayout;
	protected MySP sp;
	protected boolean isEdit = false;
	/**
	 * View id given to the title refresh button so onClick can recognise it; unlike the other ids
	 * it is not resolved through the skin.
	 */
	protected static final int REFRESH_ID = 888;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkin = new Skin(this);
		setContentView(mSkin.getLayoutFromIdentifier("welvovo_notice"),TITLE_THEME,mSkin);
		Button btRefresh = new Button(this);
		btRefresh.setBackgroundDrawable(mSkin.getDrawableFromIdentifier("welvovo_bt_refresh_bg"));
		btRefresh.setId(REFRESH_ID);
		btRefresh.setOnClickListener(this);
		setDefTitleRightView(btRefresh);
	}
	
	/**
	 * Must run after onCreate has set the content view, since every lookup here searches that
	 * layout.
	 */
	protected void init(){
		findViewById(mSkin.id("btDel")).setOnClickListener(this);
		btAll = (Button) findViewById(mSkin.id("btAllSelection"));
		btAll.setOnClickListener(this);
		toolbarLayout = findViewById(mSkin.id("layout"));
		listView = (ListView) findViewById(mSkin.id("listView"));
		btAll.setText("全标记");
	}

	/**
	 * Creates the adapter and the row-click handler the first time; later calls only hand the
	 * current list to the existing adapter so rows redraw, for example after deletes or edit-mode
	 * changes.
	 */
	protected void refreshAdapter() {
		if (adapter == null && list != null) {
			adapter = new MyAdapter(list, this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					SMCLog.e("AABB", "::::" + list.get(position).noticeType + ":::" + list.get(position).msg);
					// User-type notices do nothing when tapped.
					if( list.get(position).noticeType != NoticeInfo.TYPE_USER )
						handleMsgSelect( list.get(position).noticeType , list.get(position) );
				}
				
			});
		} else {
			adapter.notifyDataSetChanged(list);
		}
	}
	
	private void handleMsgSelect(int type , NoticeInfo info){
		switch(type){
		case NoticeInfo.TYPE_NEWS:
			Intent intent = new Intent(getApplicationContext(), WebNgtv.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("key_override", -11);
			// The page URL gets the stored registration phone value as its uid query parameter, or
			// a fixed default when none is stored.
			intent.putExtra("web",Public.urlWeb+"?uid="+StaticSp.get(NoticeSms.this,"RegisterPhoneNum", "13800138000"));
			startActivity(intent);
			break;
		case NoticeInfo.TYPE_VIDEO:
			Intent intentVideo = new Intent(getApplicationContext(), VideoInfo.class);
			intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentVideo.putExtra("key_override", -11);
			JsonVideoInfo myinfo = new JsonVideoInfo();
			myinfo.id = info.videoID;
			myinfo.info = info.msg;
			intentVideo.putExtra("item", myinfo);
			startActivity(intentVideo);
			break;
		// TYPE_WEB hands the URL to whatever app handles ACTION_VIEW, while TYPE_WAP shows it
		// inside the app's WebNgtv screen.
		case NoticeInfo.TYPE_WAP:
		case NoticeInfo.TYPE_WEB:
			if( type == NoticeInfo.TYPE_WEB ){
				Intent intentWeb = new Intent();
				intentWeb.setAction("android.intent.action.VIEW"); 
				Uri content_url = Uri.parse(info.url);   
				intentWeb.setData(content_url); 
				intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentWeb.putExtra("key_override", -11);
				startActivity(intentWeb);
			}else{
				Intent intentWeb = new Intent(getApplicationContext(), WebNgtv.class);
				intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentWeb.putExtra("key_override", -11);
				intentWeb.putExtra("web",info.url);
				startActivity(intentWeb);
			}
			break;
		default:break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, "编辑");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// The toolbar is shown when entering edit mode; the adapter refresh then makes getView
			// show or hide each row's checkbox.
			toolbarLayout.setVisibility(isEdit?View.GONE:View.VISIBLE);
			item.setTitle(isEdit?"编辑":"取消编辑");
			isEdit=!isEdit;
			refreshAdapter();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	abstract void refresh();
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if( id == REFRESH_ID ){
			refresh();
		}else if (id == mSkin.id("btDel")) {
			// Walking backwards keeps the indices of unvisited items valid as items are removed.
			// The stored value is blanked rather than removed, so subclasses skip it when
			// rebuilding but still see the id as known, which keeps a later server fetch from
			// adding it back.
			for (int i = list.size() - 1; i >= 0; i--) {
				NoticeInfo item = list.get(i);
				if (item.focus) {
					sp.put(Integer.toString(item.id),"");
					list.remove(i);
				}
			}
			refreshAdapter();
		} else if (id == mSkin.id("btAllSelection")) {
			// The button label doubles as the state. Its initial label means mark all, so pressing
			// it sets every focus to true and switches to the other label; pressing again clears
			// them all.
			boolean flag = btAll.getText().equals("全标记");
			for (int i = list.size() - 1; i >= 0; i--) {
				NoticeInfo c = list.get(i);
				c.focus = flag;
			}
			btAll.setText(flag ? "取消标记" : "全标记");
			refreshAdapter();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			Object objItem, int adapterId) {
		NoticeInfo item = (NoticeInfo) objItem;
		HashMap<String, View> map = null;
		// Recycled rows keep their child views in a map stored as the tag, so findViewById runs
		// only when a row is first inflated.
		if (convertView == null
				|| (map = (HashMap<String, View>) convertView.getTag()) == null) {
			convertView = mSkin.getLayoutFromIdentifier("welvovo_notice_item");
			map = new HashMap<String, View>();
			map.put("tv1", convertView.findViewById(mSkin.id("tv1")));
			map.put("tv2", convertView.findViewById(mSkin.id("tv2")));
			map.put("chDel", convertView.findViewById(mSkin.id("chDel")));
			convertView.setTag(map);
		}
		((TextView) map.get("tv1")).setText(item.date);
		((TextView) map.get("tv2")).setText(item.msg);
		CheckBox chDel = (CheckBox) map.get("chDel");
		// The position tag and listener are set before setChecked, so if a recycled checkbox
		// changes state, the listener writes this item's own focus value back to it.
		chDel.setTag(position);
		chDel.setOnCheckedChangeListener(chListener);
		chDel.setChecked(item.focus);
		chDel.setVisibility(isEdit?View.VISIBLE:View.GONE);
		convertView.setBackgroundDrawable(mSkin.getDrawableFromIdentifier(position % 2 == 0 ? "welvovo_listview_item_small_bg" : "welvovo_listview_item_small_bg_2"));
		return convertView;
	}

	protected CompoundButton.OnCheckedChangeListener chListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int index = (Integer) buttonView.getTag();
			NoticeInfo item = list.get(index);
			item.focus = isChecked;
			// The label becomes the unmark-all text only when no item remains unmarked. For
			// example, with three items of which one is unchecked, it stays as the mark-all label.
			int len = list.size();
			btAll.setText("取消标记");
			for(int i = len-1;i>=0;i--){
				if(list.get(i).focus==false){
					btAll.setText("全标记");
					break;
				}
			}
			refreshAdapter();
		}
	};
}
