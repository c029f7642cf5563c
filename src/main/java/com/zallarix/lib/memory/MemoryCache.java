package com.zallarix.lib.memory;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded bitmaps by cache key. The least recently used are dropped once the bitmaps pass an
 * eighth of the heap.
 */
public class MemoryCache {

	private static MemoryCache instance;

	/**
	 * The limit is in bytes. For example, a 128 MB heap gives 16 MB, enough for four 1024x1024
	 * ARGB_8888 bitmaps of 4 MB each.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// A bitmap's byte count must not change while it is cached, or the size accounting
			// goes wrong.
			return value.getByteCount();
		}
	};

	public static synchronized MemoryCache getInstance() {
		if (instance == null) {
			instance = new MemoryCache();
		}
		return instance;
	}

	public Bitmap get(String key) {
		// Returns null for a key that was never put or has been evicted.
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	public static int getCoreCount() {
		return Runtime.getRuntime().availableProcessors();
	}
}
