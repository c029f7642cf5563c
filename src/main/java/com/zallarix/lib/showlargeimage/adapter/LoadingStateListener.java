/*
 * Its a() shows the progress bar and, 600 ms later, runs HideLoadingTask to reveal the pager,
 * while b() only hides the progress bar.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.view.View;

class LoadingStateListener implements com.a.a.a.l {

  final LargeImageActivity activity;

  LoadingStateListener(LargeImageActivity activity) {
    this.activity = activity;
  }

  @Override public void a() {
    activity.browseView.setProgressBarVisibility(View.VISIBLE);
    // The delay is in milliseconds, and the task runs on the UI thread through browseView.
    activity.browseView.postDelayed(new HideLoadingTask(this), 600);
  }

  @Override public void b() {
    activity.browseView.setProgressBarVisibility(View.GONE);
  }
}
