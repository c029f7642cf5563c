/*
 * Adds no members beyond the activity reference; it is installed when isExtraActionAllowed returns
 * false.
 */
package com.zallarix.lib.showlargeimage.adapter;

class NoOpActionListener implements AlbumListener {

  final LargeImageActivity activity;

  NoOpActionListener(LargeImageActivity activity) {
    this.activity = activity;
  }
}
