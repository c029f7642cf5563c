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
	public void onProgress(DownloadTask rq) {
		if (task.progressListener != null) {
			task.progressListener.onProgress(task.filePath, null, (int) rq.getProgress(), 100);
		}
	}

	@Override
	public void onStart(DownloadTask rq) {

	}

	@Override
	public void onComplete(DownloadTask rq) {
		task.result = GifLoader.decodeFile(new File(rq.getFilePath()), task.asMovie);
		ImageLoader.getInstance().put(task.cacheKey, task.result);
	}

	@Override
	public void onError(DownloadTask rq, Throwable e) {

	}
}
