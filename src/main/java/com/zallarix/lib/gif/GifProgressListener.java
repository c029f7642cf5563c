/*
 * Receives download progress for a GIF, as progress out of size.
 */
package com.zallarix.lib.gif;

import android.view.View;

public interface GifProgressListener {

	void onProgress(String url, View view, int progress, int size);
}
