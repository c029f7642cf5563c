package com.zallarix.lib.showlargeimage.adapter;

/**
 * Hears when SmoothImageView's transform ends: mode 1 after the enter transform, 2 after the exit.
 */
public interface OnTransformListener {

  /**
   * Called once per transform, after the animator's last update.
   */
  void onTransformComplete(int mode);
}
