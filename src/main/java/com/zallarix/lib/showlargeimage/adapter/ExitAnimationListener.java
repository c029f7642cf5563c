/*
 * Finishes the given LargeImageActivity when the animation it listens to ends; start and repeat do
 * nothing.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.view.animation.Animation;

/**
 * The activity finishes when its fade-out ends.
 */
class ExitAnimationListener implements Animation.AnimationListener {

  final LargeImageActivity activity;

  ExitAnimationListener(LargeImageActivity activity) {
    this.activity = activity;
  }

  @Override public void onAnimationStart(Animation animation) {
  }

  @Override public void onAnimationEnd(Animation animation) {
    // Only the end of the animation closes the activity.
    activity.finish();
  }

  @Override public void onAnimationRepeat(Animation animation) {
  }
}
