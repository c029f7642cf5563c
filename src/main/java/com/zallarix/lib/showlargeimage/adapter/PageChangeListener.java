/*
 * Responds to page selection. While selectedIndex still holds the page being left, it updates the
 * counter and resets that page's zoom, then records the new position and calls the subclass hook.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

  final LargeImageActivity activity;

  PageChangeListener(LargeImageActivity activity) {
    this.activity = activity;
  }

  @Override public void onPageScrollStateChanged(int state) {
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override public void onPageSelected(int position) {
    activity.updateCounter(position, activity.selectedIndex, activity.imageList.size());
    activity.resetZoomAt(activity.selectedIndex);
    activity.selectedIndex = position;
    activity.onPageChanged(position);
  }
}
