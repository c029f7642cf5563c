package com.zallarix.lib.showlargeimage.adapter;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Runnable that hides a progress bar on the UI thread.
 */
class ProgressHideTask implements Runnable {

    private final ProgressBar progressBar;

    final ProgressHideListener outer;

    ProgressHideTask(ProgressHideListener outer, ProgressBar progressBar) {
        this.outer = outer;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        progressBar.setVisibility(View.GONE);
    }
}
