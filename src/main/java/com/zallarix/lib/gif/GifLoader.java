/*
 * Entry point for showing GIFs: showGif shows a cached MovieItem at once, or starts a GifLoadTask
 * unless one is already pending for the key. Decoding goes either through Movie.decodeStream or
 * through GifDecoder, and each result is wrapped in a MovieItem with a size figure. Cache paths
 * place files in the gif folder under a dot-prefixed name derived from the URL, with a temp_
 * prefix for downloads still in progress.
 */
package com.zallarix.lib.gif;

import android.graphics.Movie;
import android.view.View;

import com.zallarix.lib.cache.CacheDirs;
import com.zallarix.lib.image.ImageLoader;
import com.zallarix.lib.util.FileNames;
import com.zallarix.lib.util.ImageUrlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF加载器
 */
public class GifLoader {

	/**
	 * Separates the two parts of a face key; GifLoadTask splits keys on it.
	 */
	public static String keySeparator = "#";

	/**
	 * Keys whose task is still running; they are added here and removed in
	 * GifLoadTask.deliverResult.
	 */
	static List<String> pendingKeys = new ArrayList<String>();

	public static void showGif(GifView gifView, View hintView, String cacheKey, String filePath, LoadListener listener) {
		if (gifView == null || cacheKey == null) {
			return;
		}
		// Entries under a GIF key are expected to be MovieItem instances.
		MovieItem gifItem = (MovieItem) ImageLoader.getInstance().get(cacheKey);

		if (gifItem != null) {
			if (hintView != null) {
				hintView.setVisibility(View.GONE);
			}
			gifView.setMovie(gifItem.movie);
		} else {
			if (hintView != null) {
				hintView.setVisibility(View.VISIBLE);
			}
			// Clears the view and shows the hint while the load runs.
			gifView.reset();
			String pendingKey = cacheKey != null ? cacheKey : filePath;
			if (!pendingKeys.contains(pendingKey)) {
				pendingKeys.add(pendingKey);
				String sourceUrl = ImageUrlUtils.toFileUrl(filePath, 1);
				GifLoadTask task = new GifLoadTask(gifView.getContext(), true, cacheKey, filePath, sourceUrl, cacheKey, pendingKey, null);
				task.callback = listener;
				task.execute(true);
			}
		}
	}

	public static MovieItem decodeFile(File file, boolean forMovie) {
		MovieItem item = null;
		if (forMovie) {
			item = decodeFileAsMovie(file);
		} else {
			item = decodeWithDecoder(file);
		}
		return item;
	}

	/**
	 * Decodes every frame: the constructor reads the first image, and close reads the rest and
	 * closes the stream. The size passed on is three times the bytes available when the file was
	 * opened.
	 */
	public static MovieItem decodeWithDecoder(File file) {
		MovieItem item = null;
		GifDecoder decoder = null;
		InputStream inputStream = null;
		int size = 0;
		if (file != null && file.exists() && file.isFile()) {
			try {
				inputStream = new FileInputStream(file);
				size = inputStream.available();
				decoder = new GifDecoder(inputStream);
				decoder.close();
			} catch (Throwable e) {
				e.printStackTrace();
				try {
					inputStream.close();
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		}
		if (decoder != null) {
			item = new MovieItem(decoder, 3 * size);
		}
		return item;
	}

	public static MovieItem decodeFileAsMovie(File file) {
		MovieItem item = null;
		Movie movie = null;
		InputStream inputStream = null;
		InputStream bufferedInputStream = null;
		int fileSize = 0;
		if (file != null && file.exists() && file.isFile()) {
			try {

				inputStream = new FileInputStream(file);

				// The buffer holds twice the available byte count and mark covers all of it, so a
				// reset by the decoder returns to the start; the same doubled figure is passed on
				// as the item size.
				fileSize = inputStream.available() * 2;
				bufferedInputStream = new BufferedInputStream(inputStream, fileSize);

				bufferedInputStream.mark(fileSize);
				movie = Movie.decodeStream(bufferedInputStream);
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				try {
					bufferedInputStream.close();
				} catch (Exception e) {
				}
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		if (movie != null) {
			item = new MovieItem(movie, fileSize);
		}
		return item;
	}

	/**
	 * The passed stream is closed whether or not decoding succeeds.
	 */
	public static MovieItem decodeStreamAsMovie(InputStream inputStream) {
		MovieItem item = null;
		Movie movie = null;
		InputStream bufferedInputStream = null;
		int fileSize = 0;
		try {

			fileSize = inputStream.available() * 2;
			bufferedInputStream = new BufferedInputStream(inputStream, fileSize);

			bufferedInputStream.mark(fileSize);
			movie = Movie.decodeStream(bufferedInputStream);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				bufferedInputStream.close();
			} catch (Exception e) {
			}
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}
		if (movie != null) {
			item = new MovieItem(movie, fileSize);
		}
		return item;
	}

	public static String getCachePath(String imageUrl) {
		return buildCachePath(imageUrl, null, false);
	}

	/**
	 * An empty or local path is returned unchanged. Otherwise, when no fileName is given, the name
	 * is FileNames.fromUrl(url) + ".gif", or the raw URL if that call throws. A fileName of
	 * "a.gif" gives gifDir + ".a.gif", or gifDir + ".temp_a.gif" when temp is set.
	 */
	static String buildCachePath(String imageUrl, String fileName, boolean temp) {
		if (!ImageUrlUtils.isEmptyOrLocalPath(imageUrl)) {
			if (fileName == null) {
				try {
					imageUrl = FileNames.fromUrl(imageUrl);
				} catch (Exception e) {
				}
				fileName = imageUrl + ".gif";
			}
			// A leading dot is dropped so the dot added below is not doubled.
			if (fileName.startsWith(".")) {
				fileName = fileName.substring(1);
			}
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(CacheDirs.getGifDir());
			if (temp) {
				stringBuffer.append(".");
				stringBuffer.append("temp_");
				stringBuffer.append(fileName);
			} else {
				stringBuffer.append(".");
				stringBuffer.append(fileName);
			}
			imageUrl = stringBuffer.toString();
		}
		return imageUrl;
	}
}
