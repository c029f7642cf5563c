/*
 * Forwards download events for one GifLoadTask: progress goes to the task's progress listener as a
 * percentage out of 100, and on completion the downloaded file is decoded into the task's result
 * and cached under its cache key. Start and error events are ignored.
 */
package com.zallarix.lib.gif;

import com.zallarix.lib.download.DownloadListener;
import com.zallarix.lib.download.DownloadTask;
import com.zallarix.lib.image.ImageLoader;

import java.io.File;

class GifLoadCallback implements DownloadListener {
	final GifLoadTask task;

	GifLoadCallback(GifLoadTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(DownloadTask download) {
		if (task.progressListener != null) {
			task.progressListener.onProgress(task.filePath, null, (int) download.getProgress(), 100);
		}
	}

	@Override
	public void onStart(DownloadTask download) {

	}

	@Override
	public void onComplete(DownloadTask download) {
		task.result = GifLoader.decodeFile(new File(download.getFilePath()), task.asMovie);
		ImageLoader.getInstance().put(task.cacheKey, task.result);
	}

	@Override
	public void onError(DownloadTask download, Throwable e) {

	}
}
