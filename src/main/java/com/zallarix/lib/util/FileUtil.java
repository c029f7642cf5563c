package com.zallarix.lib.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallarix.lib.cache.CacheDirs;
import com.zallarix.lib.cache.FileChecks;
import com.zallarix.lib.core.LibContext;
import com.zallarix.lib.showlargeimage.adapter.ImageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Longest side PhotoView shows whole. Larger images, and those with one side more than three
	 * times the other, go to the tiled view.
	 */
	private static final int MAX_PHOTO_VIEW_SIDE = 4096;

	/**
	 * Decodes a local image file, halved while it stays at least width x height (0 keeps the full
	 * size). A failure is reported to the listener, on the calling thread, and gives null. The
	 * quality and cache mode concern the caches, not the decoding.
	 */
	public static Bitmap loadBitmap(String path, int width, int height, int quality,
			ImageLoadingListener listener, int cacheMode, BitmapFactory.Options options, boolean mutable) {
		// The caller's options object is reused: inMutable and inSampleSize are overwritten.
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		options.inMutable = mutable;
		BitmapFactory.Options bounds = decodeBounds(path);
		options.inSampleSize = 1;
		// Example: a 4000 x 3000 file with a target of 1000 x 700 gives sample size 2, then 4
		// (1000 x 750). It stops there because 8 would give 500 < 1000. A file that is no image
		// has outWidth -1, so the size stays 1.
		while (width > 0 && height > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width
				&& bounds.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = null;
		// A null bitmap without OutOfMemoryError, including a missing file, is reported as a
		// decoding error.
		FailReason.FailType failType = FailReason.FailType.DECODING_ERROR;
		Throwable cause = null;
		try {
			bitmap = decode(path, options);
		} catch (OutOfMemoryError e) {
			failType = FailReason.FailType.OUT_OF_MEMORY;
			cause = e;
		}
		// Only OutOfMemoryError is caught; other errors propagate without reaching the listener.
		if (bitmap == null && listener != null) {
			listener.onLoadingFailed(path, null, new FailReason(failType, cause));
		}
		return bitmap;
	}

	public static Bitmap decodeFile(String path) {
		return decode(path, null);
	}

	/**
	 * Null when the file is missing or no image.
	 */
	private static Bitmap decode(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// With inJustDecodeBounds set, this returns null but fills outWidth and outHeight.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Reads only the image's size (outWidth, outHeight; -1 when the file is no image).
	 */
	public static BitmapFactory.Options decodeBounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		return options;
	}

	/**
	 * An unknown size (0) counts as a PhotoView size.
	 */
	public static boolean isPhotoViewSize(int width, int height) {
		if (width <= 0 || height <= 0) {
			return true;
		}
		// Example: 3000 x 1000 passes, since a ratio of exactly 3 is allowed. 5000 x 1000 fails on
		// both the side and the ratio.
		return width <= MAX_PHOTO_VIEW_SIDE && height <= MAX_PHOTO_VIEW_SIDE
				&& width <= 3 * height && height <= 3 * width;
	}

	/**
	 * Null when the asset is missing or no image.
	 */
	public static Bitmap getAssetBitmap(Context context, String assetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Copies the shown image (the local file, or the downloaded one in the image loader's disk
	 * cache) into the saved-image folder and tells the media scanner, so it shows in the gallery.
	 * Returns the saved file's path, or null when there is nothing to save or the copy fails.
	 */
	public static String saveImage(Context context, ImageInfo info) {
		String url = info.getDisplayUrl();
		File source = FileChecks.isLocalPath(url) ? new File(url.replace("file://", ""))
				: LibContext.getInstance().imageLoader.getDiskCache().get(url);
		if (source == null || !source.isFile()) {
			return null;
		}
		String name = FileNames.fromUrl(url);
		// Example: ".../a/b.jpg" gives the hash plus ".jpg". In ".../a.b/c" the dot is before the
		// last slash, so no extension is added.
		int dot = url.lastIndexOf('.');
		if (dot > url.lastIndexOf('/')) {
			name += url.substring(dot);
		}
		// The same URL gives the same name, so saving again overwrites the earlier copy.
		File target = new File(CacheDirs.getSavedImageDir(), name);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			// A copy that fails partway may leave a partial target file.
			return null;
		} finally {
			close(in);
			close(out);
		}
		// The scan is requested only after the whole copy is written.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
		return target.getAbsolutePath();
	}

	/**
	 * Null is ignored and close errors are swallowed, so this can be called from finally blocks.
	 */
	public static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
