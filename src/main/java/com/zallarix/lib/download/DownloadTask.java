package com.zallarix.lib.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a request's URL over HTTP into its temporary path and moves it to the save path,
 * trying again up to the request's retry count. run() blocks; the listener hears of each step.
 */
public class DownloadTask implements Runnable {

	private final DownloadRequest request;
	private final DownloadListener listener;
	private float progress;
	private String filePath;

	public DownloadTask(Context context, DownloadRequest request, DownloadListener listener) {
		this.request = request;
		this.listener = listener;
	}

	/**
	 * Percent of the file received, 0 to 100 (0 while the server gives no length).
	 */
	public float getProgress() {
		return progress;
	}

	/**
	 * The saved file's path once the download is complete, else null.
	 */
	public String getFilePath() {
		return filePath;
	}

	@Override
	public void run() {
		listener.onStart(this);
		IOException error = null;
		// The loop runs maxRetryCount + 1 times, for example 3 tries for a retry count of 2.
		for (int attempt = 0; attempt <= request.getMaxRetryCount(); attempt++) {
			try {
				// Each try starts over and rewrites the temporary file from the start.
				download();
				filePath = request.getSavePath();
				listener.onComplete(this);
				return;
			} catch (IOException e) {
				error = e;
			}
		}
		// With a negative retry count there is no try, and error is null.
		listener.onError(this, error);
	}

	private void download() throws IOException {
		File temp = new File(request.getTempPath());
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			// Only 200 is accepted. Any other code fails this try, and the loop retries it.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + request.getUrl());
			}
			// This is -1 when the server sends no length, and progress is then not updated.
			long length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				long received = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					received += count;
					if (length > 0) {
						// For example, 4096 of 8192 bytes gives 50.
						progress = received * 100f / length;
						listener.onProgress(this);
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		File target = new File(request.getSavePath());
		// The file reaches the save path only after a full read, so the save path never holds a
		// partial download. A failed move also counts as a failed try.
		if (!temp.renameTo(target)) {
			throw new IOException("cannot move " + temp + " to " + target);
		}
	}
}
