/*
 * Loads images over GET as bytes, decodes them into Bitmaps and keeps every decoded one in a
 * static map keyed by URL, shared by all instances for the life of the process. A cached image is
 * returned at once without calling the callback; otherwise the method returns null and the
 * callback receives the result later on the main thread.
 */
package welvovo.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

import welvovo.util.http.HttpManager;
import welvovo.util.http.HttpUtils;

/**
 * 异步加载网络图片, 已加载的图片留在内存中
 */
public class AsyncImage {
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private Context context;

	public interface ImageCallback {
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	public AsyncImage(Context context) {
		this.context = context;
	}

	/** 返回已加载的图片; 否则返回null, 加载后(失败时为null)交给callback */
	public Bitmap loadImage(final String imageUrl, final ImageCallback callback) {
		// A null or empty URL calls back with null right away, before the method returns null.
		if (imageUrl == null || imageUrl.equals("")) {
			callback.imageLoaded(null, imageUrl);
			return null;
		}
		// Two calls for the same uncached URL both start downloads; the bitmap decoded later
		// replaces the earlier one in the map.
		if (cache.containsKey(imageUrl)) {
			return cache.get(imageUrl);
		}
		HttpUtils http = HttpManager.createHttpUtils(context, HttpUtils.GET);
		http.setReturnType(HttpUtils.RETURN_BYTES);
		http.setUrl(imageUrl);
		http.startConnection(new HttpUtils.OnHttpListener() {
			public void completed(Object result) {
				byte[] data = (byte[]) result;
				// decodeByteArray returns null for data that is not an image; such a result is
				// passed on but not cached, so the next call tries again.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					cache.put(imageUrl, bitmap);
				}
				callback.imageLoaded(bitmap, imageUrl);
			}

			public void aborted(int exceptionCode) {
				callback.imageLoaded(null, imageUrl);
			}
		});
		return null;
	}
}
