package htv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for the app's server, which can't be had: /htv/HomeServlet, /htv/LoginServlet and
 * /htv/VideoServlet with the commands the app sends, plus REGISTER and ADDNOTICE to post accounts
 * and notices. Accounts, notices and head images live in memory; every reply is computed from them.
 * Run: java htv.HtvServer [port] (default 8080), on 127.0.0.1.
 */
public class HtvServer implements HttpHandler {
	private final HttpServer server;
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int lastId = 0;

	public HtvServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/htv/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new HtvServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	/** http://host:port of this server */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		Object reply = reply(ex.getRequestURI().getPath() + "?" + p.get("CMD"), p);
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		byte[] data = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/jpeg"
				: reply.toString().startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	@SuppressWarnings("unchecked")
	private Object reply(String command, Map<String, String> p) {
		JSONObject user = users.get(p.get("userId"));
		switch (command) {
		case "/htv/LoginServlet?REGISTER":
			user = new JSONObject();
			user.putAll(p);
			user.remove("CMD");
			user.put("userId", ++lastId);
			user.put("isBinding", p.containsKey("userWbAccount") ? 1 : 2);
			users.put(String.valueOf(lastId), user);
			return lastId;
		case "/htv/HomeServlet?ADDNOTICE":
			JSONObject notice = new JSONObject();
			notice.putAll(p);
			notice.remove("CMD");
			notice.put("id", ++lastId);
			notices.add(notice);
			return lastId;
		case "/htv/HomeServlet?SYSNOTICE":
		case "/htv/HomeServlet?USERNOTICE":
			JSONArray arr = new JSONArray();
			for (JSONObject n : notices) {
				if (String.valueOf(n.get("userId")).equals(String.valueOf(p.get("userId")))) {
					arr.add(n);
				}
			}
			return arr.isEmpty() && user != null ? 0 : arr;
		case "/htv/HomeServlet?DELETEUSERNOTICE":
			List<String> ids = Arrays.asList(p.get("id").split(","));
			int count = 0;
			for (Iterator<JSONObject> it = notices.iterator(); it.hasNext();) {
				JSONObject n = it.next();
				if (ids.contains(n.get("id").toString()) && p.get("userId").equals(n.get("userId"))) {
					it.remove();
					count++;
				}
			}
			return count;
		case "/htv/LoginServlet?LOGIN":
			for (JSONObject u : users.values()) {
				if (u.get("account").equals(p.get("account")) && u.get("password").equals(p.get("password"))) {
					JSONObject info = new JSONObject(u);
					info.remove("password");
					return info;
				}
			}
			return 0;
		}
		if (user == null) {
			return command.endsWith("USERIMG") ? "{\"results\":0}" : command.endsWith("WEIBOPAGE") ? weiboPage("ugc://error") : 0;
		}
		switch (command) {
		case "/htv/HomeServlet?INSERTEMAIL":
		case "/htv/LoginServlet?UPDATEUSER":
			p.remove("CMD");
			p.remove("userId");
			user.putAll(p);
			return 1;
		case "/htv/LoginServlet?UNBIND":
			if (user.get("isBinding").equals(2)) {
				return 0;
			}
			user.put("isBinding", 2);
			user.put("userWbAccount", "");
			return 1;
		case "/htv/LoginServlet?HTVWEIBO":
			JSONObject addr = new JSONObject();
			addr.put("weiboUrl", address() + "/htv/LoginServlet?CMD=WEIBOPAGE&userId=" + user.get("userId"));
			JSONObject status = new JSONObject();
			status.put("status_value", addr.toJSONString());
			return status;
		case "/htv/LoginServlet?WEIBOPAGE":
			if (p.get("wbAccount") == null) {
				return "<html><body><form action=\"/htv/LoginServlet\">微博账号 <input name=\"wbAccount\">"
						+ "<input type=\"hidden\" name=\"CMD\" value=\"WEIBOPAGE\"><input type=\"hidden\" name=\"userId\" value=\""
						+ user.get("userId") + "\"><input type=\"submit\" value=\"授权\"></form></body></html>";
			}
			user.put("isBinding", 1);
			user.put("userWbAccount", p.get("wbAccount"));
			return weiboPage("ugc://success");
		case "/htv/LoginServlet?USERIMG":
			images.put(p.get("userId"), Base64.getDecoder().decode(p.get("imgStr")));
			user.put("userImg", address() + "/htv/VideoServlet?CMD=IMG&userId=" + p.get("userId") + "&v=" + ++lastId);
			return "{\"results\":1}";
		case "/htv/VideoServlet?NEWUSERINDEX":
			JSONObject index = new JSONObject();
			index.put("user", user);
			return index;
		case "/htv/VideoServlet?IMG":
			return images.get(p.get("userId"));
		}
		return null;
	}

	private static String weiboPage(String end) {
		return "<html><body><script>location.href='" + end + "';</script></body></html>";
	}
}
