package com.zallarix.lib.showlargeimage.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager over zoomable pages. A multi-touch gesture that a page's zoom handling ends can leave
 * the pager with a pointer index that no longer exists; that event is dropped instead of crashing.
 */
public class ViewPagerFixed extends ViewPager {

  public ViewPagerFixed(Context context) {
    super(context);
  }

  /**
   * Returning false means the pager neither intercepts nor takes the event. Only
   * IllegalArgumentException is caught.
   */
  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    try {
      return super.onInterceptTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  /**
   * The dropped event counts as not handled; other exceptions still propagate.
   */
  @Override public boolean onTouchEvent(MotionEvent ev) {
    try {
      return super.onTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      return false;
    }
  }
}
