/*
 * Stacks a full-screen large-image viewer inside a RelativeLayout: a ViewPagerFixed, a
 * SmoothImageView over it, a centred progress spinner and a bottom-centred page indicator. Each
 * child is created lazily once and added in call order, so later children draw on top. setupViews
 * must run before getSmoothImageView returns non-null. setIndicatorMode must run before
 * onPageSelected, which assumes dotIndicator exists and that its children match the stored
 * indicatorMode. The dot bitmaps are loaded from assets at construction and shared by every dot
 * view.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.lib.util.FileUtil;

/**
 * 大图viewpager+SmoothView
 */
public class LargeImageLayout extends RelativeLayout {
    private ViewPagerFixed viewPager;
    private SmoothImageView smoothImageView;
    private ProgressBar progressBar;
    private LinearLayout dotIndicator;
    private Bitmap dotUnselected;
    private Bitmap dotSelected;
    private int indicatorMode;

    public LargeImageLayout(Context context) {
        super(context);
        loadDotBitmaps(context);
    }

    private void loadDotBitmaps(Context context) {
        dotSelected = FileUtil.getAssetBitmap(context, "showlargeimg_resource_cannotdelete/dot_selected.png");
        dotUnselected = FileUtil.getAssetBitmap(context, "showlargeimg_resource_cannotdelete/dot_unselected.png");
    }


    /**
     * Creates only the pager, so the smooth image view and progress bar stay null until setupViews
     * runs.
     */
    public void showViewPager() {
        ensureViewPager();
    }

    /**
     * The call order sets drawing order: pager at the bottom, the smooth image view over it, and
     * the progress bar on top.
     */
    public void setupViews() {
        ensureViewPager();
        ensureSmoothImageView();
        ensureProgressBar();
    }

    private void ensureSmoothImageView() {
        if (smoothImageView == null) {
            smoothImageView = new SmoothImageView(getContext());
            smoothImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(smoothImageView);

            // addView without params gives the child RelativeLayout params, so the cast holds; the
            // fields are then changed in place after attaching.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smoothImageView.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
        }
    }

    private void ensureViewPager() {
        if (viewPager == null) {
            viewPager = new ViewPagerFixed(getContext());
            addView(viewPager);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
        }
    }

    private void ensureProgressBar() {
        if (progressBar == null) {
            progressBar = new ProgressBar(getContext());

            // A 30dp square centred in the layout; it starts GONE until setProgressBarVisibility
            // shows it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(30));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(params);

            progressBar.setVisibility(View.GONE);
            addView(progressBar);
        }
    }

    private void ensureIndicator() {
        if (dotIndicator == null) {
            dotIndicator = new LinearLayout(getContext());
            dotIndicator.setBackgroundResource(android.R.color.transparent);
            addView(dotIndicator);

            // The container wraps its width, is 20dp tall, sits 10dp above the bottom edge and is
            // centred horizontally.
            LayoutParams layoutParams = (LayoutParams) dotIndicator.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = DisplayUtils.dpToPx(20);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = DisplayUtils.dpToPx(10);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
    }

    public SmoothImageView getSmoothImageView() {

        return smoothImageView;
    }

    public ViewPagerFixed getViewPagerFixed() {
        return viewPager;
    }


    // mode 0: dot indicator; other modes: "current/total" text
    private void updateIndicator(int mode, int position, int totalSize) {
        // Dot mode builds one dot per page, each tagged with its index, e.g. totalSize 4 and
        // position 1 selects the second dot. A single page leaves the container empty.
        if (mode == 0) {
            dotIndicator.removeAllViews();
            if (totalSize != 1) {
                // One params object is shared by all dots: 5dp square with 2dp margins on every
                // side.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
                layoutParams.setMargins(DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(2));
                layoutParams.gravity = Gravity.CENTER_VERTICAL;

                for (int i = 0; i < totalSize; i++) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setLayoutParams(layoutParams);
                    imageView.setTag(i);
                    if (i == position)
                        imageView.setImageBitmap(dotSelected);
                    else
                        imageView.setImageBitmap(dotUnselected);

                    dotIndicator.addView(imageView);
                }
            }
        } else {
            // Text mode clears the dots or the earlier label first; onPageSelected updates only
            // child 0.
            dotIndicator.removeAllViews();
            TextView counterText = new TextView(getContext());
            // The size is given in pixels, converted from 10dp, so the user's font scale does not
            // apply.
            counterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(10));
            counterText.setTextColor(getResources().getColor(android.R.color.white));
            // Positions are zero-based and shown one-based, e.g. position 2 of 5 reads "3/5".
            counterText.setText((position + 1) + "" + "/" + totalSize);
            dotIndicator.addView(counterText);
            LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) counterText.getLayoutParams();
            linearParam.width = LayoutParams.WRAP_CONTENT;
            linearParam.height = LayoutParams.WRAP_CONTENT;
            linearParam.gravity = Gravity.CENTER;
            counterText.setLayoutParams(linearParam);
        }
    }

    public void onPageSelected(int position, int oldPosition, int totalSize) {
        if (indicatorMode == 0) {
            // getChildAt returns null for an index with no child, so these checks cover the
            // single-page case, where no dots exist.
            ImageView oldIndicator = (ImageView) dotIndicator.getChildAt(oldPosition);
            ImageView newIndicator = (ImageView) dotIndicator.getChildAt(position);
            if (oldIndicator != null)
                oldIndicator.setImageBitmap(dotUnselected);
            if (newIndicator != null)
                newIndicator.setImageBitmap(dotSelected);
        } else {
            ((TextView) dotIndicator.getChildAt(0)).setText((position + 1) + "/" + totalSize);
        }
    }

    public void setIndicatorMode(int mode, int currentIndex, int totalSize) {
        // The mode is stored first so that onPageSelected later takes the same branch that built
        // the children.
        this.indicatorMode = mode;
        ensureIndicator();
        updateIndicator(mode, currentIndex, totalSize);
    }


    /**
     * Calls made before setupViews created the spinner are ignored.
     */
    public void setProgressBarVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }
}
