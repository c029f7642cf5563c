/*
 * Runnable that ProgressHideListener posts with runOnUiThread after a failed load; running it
 * hides the given progress bar.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.view.View;
import android.widget.ProgressBar;

class ProgressHideTask implements Runnable {

    private final ProgressBar progressBar;

    final ProgressHideListener listener;

    ProgressHideTask(ProgressHideListener listener, ProgressBar progressBar) {
        this.listener = listener;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        progressBar.setVisibility(View.GONE);
    }
}
