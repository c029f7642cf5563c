/*
 * Final step of the animated opening. It hides the progress bar and the transition image, then
 * shows the pager, reaching the activity through the listener.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.view.View;

class HideLoadingTask implements Runnable {

  final LoadingStateListener listener;

  HideLoadingTask(LoadingStateListener listener) {
    this.listener = listener;
  }

  @Override public void run() {
    listener.activity.browseView.setProgressBarVisibility(View.GONE);
    listener.activity.smoothImageView.setVisibility(View.GONE);
    listener.activity.viewPager.setVisibility(View.VISIBLE);
  }
}
