/*
 * Personal notice screen: cached notices for the current user are shown from the htv_user_notice
 * store, then a request carrying the user id fetches new ones. completed stores each unseen notice
 * by id and rebuilds the list. It then sends every received id back to the server through
 * delUserNotice.
 */
package welvovo.activity.notice;

import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import welvovo.data.MySP;
import welvovo.data.Public;
import welvovo.data.StaticSp;
import welvovo.util.Json;
import welvovo.util.SMCLog;
import welvovo.util.http.HttpManager;
import welvovo.util.http.HttpUtils;

public class NoticeUser extends NoticeSms{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		refresh();
	}
	
	@Override
	protected void init() {
		super.init();
		setTitle(mSkin.getStringFromIdentifier("welvovoTitleNoticeUser"));
		sp = new MySP(this,"htv_user_notice");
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
		int[] keys = new int[mapAll.size()];
		Set<String> keyset = mapAll.keySet();
		Iterator<String> it = keyset.iterator();
		int count =0;
		while (it.hasNext()) {
			keys[count++] = Integer.parseInt(it.next());
		}
		Arrays.sort(keys);
		int len = keys.length;
		// Unlike the system list, this walks ids in ascending order. It keeps only notices whose
		// userId matches the current user, so entries stored for another account are not shown.
		for( int i=0;i<len;i++ ){
			String content = mapAll.get(Integer.toString(keys[i]));
			if(content==null || content.equals(""))
				continue;
			JSONObject obj = Json.doJSONObject(content);
			if(obj==null)
				continue;
			NoticeInfo n = new NoticeInfo(obj);
			if(n.userId==StaticSp.getUserId(this)){
				list.add(n);
			}
		}
	}
	
	private void delUserNotice(String ids){
		HttpUtils mHttpUtils = HttpManager.createHttpUtils(this,StaticSp.getHttpConnectionMode(this));
		mHttpUtils.setUrl(Public.ab("/htv/HomeServlet?CMD=DELETEUSERNOTICE"));
		// Sent as a form body holding the comma-separated ids and the current user id.
		mHttpUtils.setEntity("id="+ids+"&userId="+StaticSp.getUserId(this));
		mHttpUtils.startConnection(null);
	}

	@Override
	void refresh() {
		showProgressDialog(null, "加载中...");
		connection(Public.ab("/htv/HomeServlet?CMD=USERNOTICE"),"userId="+StaticSp.getUserId(this));
	}

	@Override
	public void aborted(int exceptionCode) {
		closeProgressDialog();
		Toast.makeText(this, "加载失败，请稍后再试...", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void completed(Object result) {
		closeProgressDialog();
		// A numeric body is a status code: 0 means nothing new and gets its own message, while any
		// other number, or an empty body, counts as a failure.
		if (result.toString().equals("") || Public.isNumber(result.toString())) {
			int mes = 1;
			if( !result.toString().equals("") && Public.isNumber(result.toString()) ){
				mes = Integer.parseInt(result.toString());
			}
			switch(mes){
			case 0: Toast.makeText(this, "暂无新个人消息", Toast.LENGTH_SHORT).show();break;
			default:aborted(1);break;
			}
		} else {
			JSONArray arr = Json.doJSONArray(result.toString());
			if (arr == null) {
				aborted(1);
			} else {
				Iterator<?> it = arr.iterator();
				int count = 0;
				int id ;
				StringBuffer ids = new StringBuffer();
				while( it.hasNext() ){
					JSONObject obj = (JSONObject)it.next();
					String val = obj.toJSONString();
					JSONObject myObj = (JSONObject)JSONValue.parse(val);
					// A missing id becomes 0, and every id, new or already stored, is appended to
					// ids.
					id = Json.doInt(myObj.get("id"),0);
					SMCLog.pln("id = "+ id);
					ids.append(id+",");
					// Ids already present, including those the user deleted and blanked, are not
					// stored again.
					if( !sp.contains( Integer.toString(id)) ){
						sp.put( Integer.toString(id) , val );
						count++;
					}
				}
				if(count>0){
					Toast.makeText(this, "收到"+count+"条新个人消息", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "暂无新个人消息", Toast.LENGTH_SHORT).show();
				}
				resetList();
				refreshAdapter();
				// The trailing comma is cut off before sending; for example, ids 5 and 7 give
				// "5,7," and then "5,7". An empty array sends nothing.
				String idvalues = ids.toString();
				if(idvalues!=null && !idvalues.equals("")){
					delUserNotice( idvalues.substring(0, idvalues.length()-1) );
				}
			}
		}
	}

}
