package com.zallarix.lib.image;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.zallarix.lib.gif.MovieItem;

/**
 * The library's application object: the context its parts reach through getInstance(), and the
 * app-wide memory cache of decoded images (bitmaps and GIF movies) by key. The least recently used
 * entries are dropped once they pass an eighth of the heap.
 */
public class ImageLoader extends Application {

	private static ImageLoader instance;

	/**
	 * The limit is in bytes: an eighth of the maximum heap, for example 32 MB on a 256 MB heap.
	 */
	private final LruCache<String, Object> cache = new LruCache<String, Object>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Object value) {
			if (value instanceof Bitmap) {
				return ((Bitmap) value).getByteCount();
			}
			// A movie item carries its estimated size in bytes.
			return value instanceof MovieItem ? ((MovieItem) value).estimatedSize : 1;
		}
	};

	public ImageLoader() {
		// Android creates the application once per process before any component, so getInstance
		// returns null only before that.
		instance = this;
	}

	public static ImageLoader getInstance() {
		return instance;
	}

	public Object get(String key) {
		// LruCache rejects null keys, so they are answered here with null.
		return key == null ? null : cache.get(key);
	}

	public void put(String key, Object value) {
		// LruCache rejects null keys and values, so these are ignored.
		if (key != null && value != null) {
			cache.put(key, value);
		}
	}

	public Bitmap getBitmap(String key) {
		Object value = get(key);
		return value instanceof Bitmap ? (Bitmap) value : null;
	}

	public void putBitmap(String key, Bitmap bitmap) {
		put(key, bitmap);
	}
}
