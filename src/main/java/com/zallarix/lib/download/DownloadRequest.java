package com.zallarix.lib.download;

/**
 * One file to download: the URL, the key it is known by, how often a failed try is repeated, and
 * where the file goes (written to the temporary path first, moved to the save path when complete).
 */
public abstract class DownloadRequest {

	private final String key;
	private final String url;
	/**
	 * This counts retries, not tries: 0 gives one try and 2 gives three.
	 */
	private final int maxRetryCount;

	public DownloadRequest(String key, String url, int maxRetryCount) {
		this.key = key;
		this.url = url;
		this.maxRetryCount = maxRetryCount;
	}

	public String getUrl() {
		return url;
	}

	public int getMaxRetryCount() {
		return maxRetryCount;
	}

	public abstract String getSavePath();

	public abstract String getTempPath();
}
