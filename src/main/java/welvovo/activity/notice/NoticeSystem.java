/*
 * System notice screen: cached notices are shown at once from the htv_system_notice store, then a
 * server request fetches new ones. completed saves only system-type notices with unseen ids into
 * the store, keyed by id. resetList then rebuilds the list from the whole store, highest id first.
 */
package welvovo.activity.notice;

import android.os.Bundle;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import welvovo.data.MySP;
import welvovo.data.Public;
import welvovo.util.Json;

public class NoticeSystem extends NoticeSms {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		refresh();
	}
	
	@Override
	protected void init() {
		super.init();
		setTitle(mSkin.getStringFromIdentifier("welvovoTitleNoticeSystem"));
		sp = new MySP(this,"htv_system_notice");
		resetList();
		this.refreshAdapter();
	}
	
	private void resetList(){
		if(list==null){
			list = new ArrayList<NoticeInfo>();
		}else{
			for(int i=list.size()-1;i>=0;i--){
				list.remove(i);
			}
			
		}
		Map<String,String> mapAll = (Map<String,String>) sp.getAll();
		// Keys are notice ids. They are parsed and sorted numerically so the loop below can walk
		// from the highest id down; for example, keys 3, 12 and 7 give 12, 7, 3.
		int[] keys = new int[mapAll.size()];
		Set<String> keyset = mapAll.keySet();
		Iterator<String> it = keyset.iterator();
		int count =0;
		while (it.hasNext()) {
			keys[count++] = Integer.parseInt(it.next());
		}
		Arrays.sort(keys);
		int len = keys.length;
		for( int i=len-1;i>=0;i-- ){
			String content = mapAll.get(Integer.toString(keys[i]));
			// An empty value marks a notice the user deleted; it stays in the store only so its id
			// still counts as seen.
			if(content==null || content.equals(""))
				continue;
			JSONObject obj = Json.doJSONObject(content);
			if(obj==null)
				continue;
			if( Json.doString(obj.get("noticeType"),"").equals(String.valueOf(NoticeInfo.TYPE_USER)) ){
				continue;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// If the end time is missing or fails to parse, endTime keeps this earlier moment,
			// which is not after currentTime. Such notices are therefore skipped just like expired
			// ones.
			Date endTime = new Date(System.currentTimeMillis());
			try {
				endTime = sdf.parse(Json.doString(obj.get("endTime"), ""));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date currentTime = new Date(System.currentTimeMillis());
			if(!endTime.after(currentTime)){
				continue;
			}
			NoticeInfo item = new NoticeInfo(obj);
			list.add(item);
		}
	}

	@Override
	void refresh() {
		showProgressDialog(null, "加载中...");
		connection(Public.ab("/htv/HomeServlet?CMD=SYSNOTICE"),null);
	}

	@Override
	public void aborted(int exceptionCode) {
		closeProgressDialog();
		Toast.makeText(this, "加载失败，请稍后再试...", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void completed(Object result) {
		closeProgressDialog();
		// An empty or purely numeric body is treated as a failed load.
		if (result.toString().equals("") || Public.isNumber(result.toString())) {
			aborted(1);
		} else {
			JSONArray arr = Json.doJSONArray(result.toString());
			if (arr == null) {
				aborted(1);
			} else {
				Iterator<?> it = arr.iterator();
				int count = 0;
				while( it.hasNext() ){
					JSONObject obj = (JSONObject)it.next();
					String val = obj.toJSONString();
					// Each element is serialized and parsed back, so the stored string and the
					// object checked here come from the same text.
					JSONObject myObj = (JSONObject)JSONValue.parse(val);
					String key = Json.doString( myObj.get("id"), "0" );
					if( !sp.contains(key) && Json.doString(myObj.get("noticeType"),"").equals(String.valueOf(NoticeInfo.TYPE_SYSTEM)) ){
						sp.put( key , val );
						count++;
					}
				}
				if(count>0){
					Toast.makeText(this, "收到"+count+"条新系统消息", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "暂无新系统消息", Toast.LENGTH_SHORT).show();
				}
				resetList();
				refreshAdapter();
			}
		}
	}
}
