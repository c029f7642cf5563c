package com.zallarix.lib.showlargeimage.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

/**
 * Full-screen image that grows out of the rectangle of the tapped view (enter transform) or
 * shrinks back into it (exit transform), then tells its OnTransformListener.
 */
public class SmoothImageView extends ImageView {

  /**
   * The tapped view's rectangle in this view's coordinates. Enter and exit bounds share it, so the
   * last setter wins.
   */
  private final Rect bounds = new Rect();

  /**
   * 0 draws the image inside bounds, 1 over the whole view.
   */
  private float progress = 1f;

  private OnTransformListener transformListener;

  public SmoothImageView(Context context) {
    super(context);
  }

  public void setOnTransformListener(OnTransformListener listener) {
    transformListener = listener;
  }

  public void setEnterBounds(int width, int height, int x, int y) {
    bounds.set(x, y, x + width, y + height);
  }

  public void setExitBounds(int width, int height, int x, int y) {
    bounds.set(x, y, x + width, y + height);
  }

  public void startEnterTransform() {
    transform(1, 0f, 1f);
  }

  public void startExitTransform() {
    transform(2, 1f, 0f);
  }

  /**
   * mode reaches the listener unchanged: 1 for enter, 2 for exit. Each transform lasts 300 ms.
   */
  private void transform(final int mode, float from, float to) {
    ValueAnimator animator = ValueAnimator.ofFloat(from, to);
    animator.setDuration(300);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        progress = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        if (transformListener != null) {
          transformListener.onTransformComplete(mode);
        }
      }
    });
    animator.start();
  }

  @Override protected void onDraw(Canvas canvas) {
    // Full progress, unset bounds or an unmeasured view draw normally. A zero view size would
    // divide by zero in the scale below.
    if (progress >= 1f || bounds.isEmpty() || getWidth() == 0 || getHeight() == 0) {
      super.onDraw(canvas);
      return;
    }
    // The whole view's drawing is scaled into the rectangle between bounds and the view.
    float left = bounds.left * (1 - progress);
    float top = bounds.top * (1 - progress);
    float right = bounds.right + (getWidth() - bounds.right) * progress;
    float bottom = bounds.bottom + (getHeight() - bounds.bottom) * progress;
    // save/restore keeps the translate and scale out of later drawing.
    canvas.save();
    canvas.translate(left, top);
    canvas.scale((right - left) / getWidth(), (bottom - top) / getHeight());
    super.onDraw(canvas);
    canvas.restore();
  }
}
