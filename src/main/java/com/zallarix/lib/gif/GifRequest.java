/*
 * Download request that stores a GIF in the gif cache folder; its final and temp paths come from
 * GifLoader.buildCachePath with the optional fileName.
 */
package com.zallarix.lib.gif;

import com.zallarix.lib.download.DownloadRequest;

/**
 * GIF下载请求
 */

class GifRequest extends DownloadRequest {

	public String fileName;

	public GifRequest(String key, String sourceUrl, int maxRetryCount) {
		super(key, sourceUrl, maxRetryCount);
	}

	@Override
	public String getSavePath() {
		return GifLoader.buildCachePath(getUrl(), fileName, false);
	}

	@Override
	public String getTempPath() {
		return GifLoader.buildCachePath(getUrl(), fileName, true);
	}
}
