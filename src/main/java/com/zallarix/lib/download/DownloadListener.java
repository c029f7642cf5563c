package com.zallarix.lib.download;

/**
 * Hears of one download, on the thread that runs it.
 */
public interface DownloadListener {

	void onStart(DownloadTask task);

	void onProgress(DownloadTask task);

	void onComplete(DownloadTask task);

	/**
	 * Called once every try has failed, with the last try's exception.
	 */
	void onError(DownloadTask task, Throwable e);
}
