/*
 * Sends a click to the activity's back handling, which behaves like pressing Back.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.view.View;

class BackClickListener implements View.OnClickListener {

  final LargeImageActivity activity;

  BackClickListener(LargeImageActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View v) {
    activity.onBackClicked();
  }
}
