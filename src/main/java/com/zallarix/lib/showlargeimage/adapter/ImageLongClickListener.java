package com.zallarix.lib.showlargeimage.adapter;

import android.view.View;
import android.view.ViewGroup;

class ImageLongClickListener implements View.OnLongClickListener {

  final LargeImageActivity activity;

  ImageLongClickListener(LargeImageActivity activity) {
    this.activity = activity;
  }

  /**
   * The tag is read from the parent, which for pages is the FrameLayout tagged with ImageInfo.
   * The adapter consumes the event whatever this returns.
   */
  @Override public boolean onLongClick(View v) {
    ViewGroup parentView = (ViewGroup) v.getParent();
    activity.longClickedItem = (ImageInfo) parentView.getTag();
    activity.showOptionsDialog();
    return false;
  }
}
