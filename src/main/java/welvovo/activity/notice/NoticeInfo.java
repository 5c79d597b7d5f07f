/*
 * Holds one notice parsed from a server JSON object. The JSON constructor fills every field
 * through initFromJson, while the empty constructor leaves them at their defaults. noticeType
 * decides how the notice list opens an entry, and focus is the marked-for-deletion flag set by the
 * list's checkboxes.
 */
package welvovo.activity.notice;

import org.json.simple.JSONObject;

import welvovo.util.Json;

public class NoticeInfo {
		public String date;
		public String msg;
		public String url;
		public String noticeUrl;
		public int id;
		public int userId;
		public int noticeType;
		public boolean focus = false;
		public int videoID;
		public String startTime;
		public String endTime;
		
		public static final int TYPE_USER = 111;
		public static final int TYPE_SYSTEM = 114;
		public static final int TYPE_NEWS = 1;
		public static final int TYPE_VIDEO = 2;
		public static final int TYPE_WEB = 3;
		public static final int TYPE_WAP = 4;

		public NoticeInfo(){
			
		}
		public NoticeInfo(JSONObject json){
			initFromJson(json);
		}

		public void initFromJson(JSONObject json) {
			date = Json.doString(json.get("date"));
			msg = Json.doString(json.get("msg"));
			url = Json.doString(json.get("url"));
			noticeUrl = Json.doString(json.get("noticeUrl"));
			id = Json.doInt(json.get("id"));
			userId = Json.doInt(json.get("userId"));
			// Only noticeType, videoID and the two time fields pass explicit fallbacks (0 or
			// empty) for absent keys; videoID is read from the "vId" key.
			noticeType = Json.doInt(json.get("noticeType"), 0);
			videoID = Json.doInt(json.get("vId"),0);
			startTime = Json.doString( json.get("startTime"), "");
			endTime = Json.doString( json.get("endTime"), "");
			
		}
	}
