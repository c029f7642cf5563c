package com.zallarix.lib.showlargeimage.adapter;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Horizontal download bar over a page; it hides itself a moment after the download ends.
 */
class ProgressOverlay extends ProgressBar {

  ProgressOverlay(Context context) {
    // The style attribute gives the horizontal bar instead of the default spinner.
    super(context, null, android.R.attr.progressBarStyleHorizontal);
  }

  /**
   * Each call posts its own hide, so calling twice hides twice.
   */
  void hideDelayed(long delayMillis) {
    postDelayed(new Runnable() {
      @Override public void run() {
        setVisibility(GONE);
      }
    }, delayMillis);
  }
}
