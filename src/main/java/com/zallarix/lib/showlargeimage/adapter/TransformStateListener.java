/*
 * Finishes the activity when a transform reports mode 2, discarding anything finish throws; mode 1
 * and other values do nothing.
 */
package com.zallarix.lib.showlargeimage.adapter;

class TransformStateListener implements OnTransformListener {

  final LargeImageActivity activity;

  TransformStateListener(LargeImageActivity activity) {
    this.activity = activity;
  }

  @Override public void onTransformComplete(int mode) {
    if (mode == 1) {
    } else if (mode == 2) {
      try {
        activity.finish();
      } catch (Throwable e) {
      }
    }
  }
}
