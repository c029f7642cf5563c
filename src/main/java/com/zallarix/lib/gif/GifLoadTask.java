/*
 * Loads one GIF in the background. load tries, in order, the face-folder path derived from the
 * cache key, the gif cache file for filePath, the asset named by sourceUrl, and finally a download
 * for http, https or ftp URLs whose callback decodes the saved file. Each successful decode is
 * also put in ImageLoader under cacheKey. On the UI thread, deliverResult caches under
 * movieCacheKey, releases pendingKey from GifLoader's pending list, and, when asMovie is set,
 * reports success or failure to callback.
 */
package com.zallarix.lib.gif;

import android.content.Context;
import android.graphics.Movie;
import android.os.AsyncTask;

import com.zallarix.lib.cache.CacheDirs;
import com.zallarix.lib.download.DownloadTask;
import com.zallarix.lib.image.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

class GifLoadTask extends AsyncTask<Boolean, Object, MovieItem> {
	String pendingKey;
	String cacheKey;
	String filePath;
	String sourceUrl;
	String movieCacheKey;
	boolean asMovie;
	GifProgressListener progressListener;
	LoadListener callback;
	WeakReference<Context> contextRef;
	/**
	 * Written by load and by GifLoadCallback.onComplete, and returned from load.
	 */
	MovieItem result = null;

	public GifLoadTask(Context context, boolean asMovie, String cacheKey, String filePath, String sourceUrl, String movieCacheKey, String pendingKey, GifProgressListener progressListener) {
		this.asMovie = asMovie;
		this.cacheKey = cacheKey;
		this.filePath = filePath;
		this.sourceUrl = sourceUrl;
		this.movieCacheKey = movieCacheKey;
		this.pendingKey = pendingKey;
		this.progressListener = progressListener;
		this.contextRef = new WeakReference<Context>(context);
	}

	@Override
	protected MovieItem doInBackground(Boolean... params) {
		return load(params);
	}

	protected MovieItem load(Boolean... params) {
		try {
			String localPath = resolveFacePath(this.cacheKey);
			result = GifLoader.decodeFile(new File(localPath), asMovie);
			if (result != null) {
				ImageLoader.getInstance().put(this.cacheKey, result);
				return result;
			} else {
				String cachePath = GifLoader.getCachePath(this.filePath);
				File cacheFile = new File(cachePath);
				result = GifLoader.decodeFile(cacheFile, asMovie);
				if (result != null) {
					ImageLoader.getInstance().put(this.cacheKey, result);
					return result;
				} else {
					// The context is held weakly, so once it has been collected the asset lookup
					// is skipped.
					if (contextRef.get() != null) {
						try {
							result = GifLoader.decodeStreamAsMovie(contextRef.get().getAssets().open(sourceUrl));
						} catch (IOException e) {
							// not an asset: downloaded below
						}
						if (result != null) {
							ImageLoader.getInstance().put(this.cacheKey, result);
							return result;
						}
					}

					if (sourceUrl.startsWith("http://") || sourceUrl.startsWith("https://") || sourceUrl.startsWith("ftp://")) {
						GifRequest request = new GifRequest(this.cacheKey, sourceUrl, 1);
						// buildCachePath strips the leading dot of this name and adds it back, so
						// the download lands at cachePath, where step two finds it next time.
						request.fileName = cacheFile.getName();
						new DownloadTask(ImageLoader.getInstance(), request, new GifLoadCallback(this)).run();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(MovieItem result) {
		deliverResult(result);
	}

	protected void deliverResult(MovieItem resource) {
		super.onPostExecute(resource);

		if (resource != null) {
			ImageLoader.getInstance().put(movieCacheKey, resource);
		}
		// Removing the key lets a later showGif for the same key start a new task.
		GifLoader.pendingKeys.remove(pendingKey);
		if (asMovie) {
			Movie movie = null;
			if (resource != null) {
				movie = resource.movie;
			}
			if (movie == null) {
				callback.onLoadFailed(this.cacheKey, this.filePath);
			} else {
				callback.onLoadComplete(this.cacheKey, this.filePath, movie);
			}
		}
	}

	//key需要转换为本地下载的路径
	private String resolveFacePath(String key) {
		// A key such as "a#b" becomes the face dir + ".a/b.gif"; a key without the separator is
		// used as a path unchanged.
		String result = key;
		if (key.contains(GifLoader.keySeparator)) {
			String[] values = key.split(GifLoader.keySeparator);
			String rootDir = values[0];
			String subDir = values[1];
			result = CacheDirs.getFaceDir() + "." + rootDir + File.separator + subDir + ".gif";
		}
		return result;
	}
}
