/*
 * Runs one HTTP request on a new background thread and hands the outcome to an OnHttpListener on
 * the main looper. Callers set url and entity, and optionally the return type and
 * ConnectionTypeVersion, then call startConnection; the thread reads those fields after it starts.
 * The mode decides whether the entity goes in the body or the query string. On success the
 * listener gets a String or a byte array, and on failure the HTTP status, or -1 if none was read.
 */
package welvovo.util.http;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 联网: 在子线程中请求, 结果交给主线程的OnHttpListener
 */
public class HttpUtils {
	/** 联网方式: entity作为请求体 */
	public static final int POST = 0;
	/** 联网方式: entity加在地址后 */
	public static final int GET = 1;
	/**
	 * RETURN_STRING, the default, hands completed UTF-8 text; RETURN_BYTES or any other value
	 * hands it a byte array.
	 */
	public static final int RETURN_BYTES = 0;
	public static final int RETURN_STRING = 6;

	public interface OnHttpListener {
		void completed(Object result);

		void aborted(int exceptionCode);
	}

	/** CodeByXjm: entity中每个值先做URL编码 */
	public enum ConnectionTypeVersion {
		CodeByXjm
	}

	private Handler handler;
	private int mode;
	private String url;
	private String entity;
	private int returnType = RETURN_STRING;
	private OnHttpListener listener;
	private ConnectionTypeVersion typeVersion;

	public HttpUtils(Context context, int mode) {
		// Bound to the Context's main looper, so replies run on the main thread even when
		// startConnection is called from another thread.
		this.handler = new Handler(context.getMainLooper());
		this.mode = mode;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public void setReturnType(int returnType) {
		this.returnType = returnType;
	}

	public void setOnHttpListener(OnHttpListener listener) {
		this.listener = listener;
	}

	public void setConnectionTypeVersion(ConnectionTypeVersion typeVersion) {
		this.typeVersion = typeVersion;
	}

	public void startConnection() {
		startConnection(listener);
	}

	public void startConnection(final OnHttpListener listener) {
		new Thread() {
			public void run() {
				Object result = null;
				int code = -1;
				try {
					String body = typeVersion == ConnectionTypeVersion.CodeByXjm ? encode(entity) : entity;
					// For GET the body is appended after ? or after & if the url already has a
					// query: "/a?CMD=X" with "id=1" gives "/a?CMD=X&id=1".
					String address = mode == GET && body != null ? url + (url.indexOf('?') < 0 ? "?" : "&") + body : url;
					HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
					// POST with a null entity sends no body at all.
					if (mode == POST && body != null) {
						conn.setDoOutput(true);
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					// code keeps the status so that a failing getInputStream, which
					// HttpURLConnection throws for 4xx and 5xx responses, reports it; an exception
					// before this line leaves -1.
					code = conn.getResponseCode();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// read returns -1 at end of stream; the > 0 test also stops on a zero-length
					// read.
					for (int n; (n = in.read(buf)) > 0;) {
						data.write(buf, 0, n);
					}
					in.close();
					// An empty body still gives "" or an empty array, which counts as completed.
					result = returnType == RETURN_STRING ? data.toString("UTF-8") : data.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Object reply = result;
				final int exceptionCode = code;
				// Posting moves the callback onto the main thread; it uses the listener passed in,
				// so setOnHttpListener matters only for the no-argument startConnection.
				handler.post(new Runnable() {
					public void run() {
						if (listener == null) {
							return;
						}
						if (reply == null) {
							listener.aborted(exceptionCode);
						} else {
							listener.completed(reply);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Encodes only the part after the first = of each &-separated pair, so "a=x y&b=1" becomes
	 * "a=x+y&b=1"; a pair with no = has index -1 and is encoded whole with no name. A null entity
	 * throws here, and the caller's catch turns that into aborted(-1).
	 */
	private static String encode(String entity) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String pair : entity.split("&")) {
			int index = pair.indexOf('=');
			sb.append(sb.length() == 0 ? "" : "&").append(pair.substring(0, index + 1))
					.append(URLEncoder.encode(pair.substring(index + 1), "UTF-8"));
		}
		return sb.toString();
	}
}
