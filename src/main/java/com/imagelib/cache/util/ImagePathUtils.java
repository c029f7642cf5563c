package com.imagelib.cache.util;

import com.zallarix.lib.util.FileNames;

/**
 * Names of cached images: one name per image URL and display size, used as the memory cache key.
 */
public class ImagePathUtils {

	/**
	 * The MD5 name of the URL, with "_<width>x<height>" added unless it names the original image.
	 */
	public static String buildCacheName(String url, boolean original, int width, int height) {
		String name = FileNames.fromUrl(url);
		// The same url gives "name" for the original and "name_100x80" at 100x80, so each size is
		// cached apart.
		return original ? name : name + "_" + width + "x" + height;
	}
}
