/*
 * Backs a ViewPager album: instantiateItem builds a page per position, chooses its display view
 * and starts a load whose route depends on the URL, and listener classes in this package finish
 * the work on callbacks. A .gif URL goes to GifLoader with GifLoadListener; another remote URL
 * loads through ImageDisplayHelper, at once for a PhotoView and after the first layout pass
 * otherwise. A local path loads through DefaultImageLoader for a PhotoView or, for c_2, by
 * decoding its bounds and calling setupScaleImage after layout. WeakImageLoadListener calls back
 * into setupScaleImage when a remote image has reached the disk cache, and tapping the overlay
 * starts a second download with WeakProgressListener drawing its percent.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.a.a_2;
import com.a.a.a.c_2;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zallarix.lib.R;
import com.zallarix.lib.cache.FileChecks;
import com.zallarix.lib.gif.GifLoader;
import com.zallarix.lib.gif.GifView;
import com.zallarix.lib.image.ImageLoader;
import com.zallarix.lib.imageloader.DefaultImageLoader;
import com.zallarix.lib.log.Logger;
import com.zallarix.lib.showlargeimage.util.ImageDisplayHelper;
import com.zallarix.lib.util.FileUtil;
import com.zallarix.lib.util.ImageUrlUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for a full-screen album. Each page is a black FrameLayout holding a display view
 * picked per item (GifView, PhotoView or c_2), then a centered ProgressBar, then an optional click
 * overlay.
 */
public class ScaleImageAlbumAdapter extends PagerAdapter implements View.OnClickListener, View.OnLongClickListener,
        OnPhotoTapListener {

    /**
     * Read by position in instantiateItem and loadImage; getCount reports its size.
     */
    private List<ImageInfo> items;

    /**
     * Together with item.needsRedownload(), decides in instantiateItem whether a page gets the
     * original-image overlay.
     */
    private boolean scaleEnabled = true;

    private View.OnClickListener clickListener;

    private AlbumListener albumListener;

    /**
     * Layouts detached by destroyItem; takeRecycledLayout removes one whose tagged item matches
     * the requested view kind.
     */
    private List<FrameLayout> recycledLayouts = new ArrayList<FrameLayout>(3);

    /**
     * Static, so each constructor call replaces it for all instances; loadImageAt sends local
     * PhotoView loads through it.
     */
    private static DefaultImageLoader imageLoader;

    /**
     * Public flag read by WeakImageLoadListener: after a failed load the overlay is hidden only
     * while this is false.
     */
    public boolean ready = false;

    private boolean firstLoad = true;

    /**
     * Package-visible for ProgressHideListener, which casts it to Activity to reach the UI thread.
     */
    Context context;

    private View.OnLongClickListener longClickListener;

    /**
     * Taken from the container in each instantiateItem call; GifLoadListener walks its children.
     */
    ViewPager viewPager;

    /**
     * Read when a c_2 page is built, on the first notifyFirstLoad call, and by ImageEventListener
     * on failures.
     */
    com.a.a.a.l previewListener;

    public ScaleImageAlbumAdapter(Context context, List<ImageInfo> items) {
        this.items = items;
        this.context = context;
        imageLoader = DefaultImageLoader.getInstance(context);

        // Four thumbnails with five 10 dp gaps across the short side: 1080 px at density 3.0 gives
        // (1080 - 30 * 5) / 4.0 = 232.5, truncated to 232.
        thumbSize = (int) ((DisplayUtils.getShortSide() - DisplayUtils.dpToPx(10) * 5) / 4.0f);
        // Fixed page size for display views; setupScaleImage stops early while either value is 0.
        screenShort = DisplayUtils.getShortSide();
        screenLong = DisplayUtils.getLongSide();

    }

    /**
     * The overlay that loads the original image: percent text (child 0) over a horizontal bar
     * (child 1), as WeakProgressListener reads them.
     */
    private View createOriginalImageOverlay() {

        RelativeLayout overlay = new RelativeLayout(context);
        // Pinned to the bottom centre of the page frame.
        overlay.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        TextView percentText = new TextView(context);
        // A generated id lets the bar's BELOW rule refer to the text.
        percentText.setId(View.generateViewId());
        percentText.setTextColor(Color.WHITE);
        // WeakProgressListener later replaces this label with the download percent.
        percentText.setText("查看原图");
        overlay.addView(percentText);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(80),
                LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.BELOW, percentText.getId());
        overlay.addView(bar, barParams);
        return overlay;

    }

    /**
     * Returns the first pooled layout whose item's isPhotoViewSize result equals usePhotoView and
     * takes it out of the pool, or returns null when the pool is empty or nothing matches.
     */
    public FrameLayout takeRecycledLayout(boolean usePhotoView) {

        FrameLayout frameLayout = null;
        int len = recycledLayouts.size();
        for (int i = 0; i < len; i++) {
            ImageInfo item = (ImageInfo) recycledLayouts.get(i).getTag();
            if (usePhotoView == FileUtil.isPhotoViewSize(item.getWidth(), item.getHeight())) {
                frameLayout = recycledLayouts.remove(i);
                break;
            }
        }
        return frameLayout;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if (Logger.isEnabled()) {
            Logger.log("ScaleImageViewAlbumAdapter", "destroyItem     : " + object);
        }

        FrameLayout layout = (FrameLayout) object;
        // Pooled before removal from the container; the ImageInfo tag set in instantiateItem stays
        // on it for matching.
        recycledLayouts.add(layout);
        container.removeView(layout);

    }

    @Override
    public int getCount() {

        return items.size();

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageInfo item = items.get(position);
        // Stored for GifLoadListener, which finds pages by scanning the pager's children.
        viewPager = (ViewPager) container;

        boolean usePhotoView = item.isPhotoView();

        FrameLayout layout = takeRecycledLayout(usePhotoView);

        layout = new FrameLayout(context);
        layout.setBackgroundResource(android.R.color.black);

        // Non-GIF display views get the screen's short side as width and long side as height,
        // centred in the black frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenShort, screenLong);

        View displayView;

        // A ".gif" suffix wins over isPhotoView.
        if (item.getDisplayUrl().endsWith(".gif")) {

            displayView = new GifView(context);
            // Cleared so setClickListeners registers a plain click listener instead of casting the
            // GifView to PhotoView.
            usePhotoView = false;
            params.gravity = Gravity.CENTER;
            params.width = LayoutParams.FILL_PARENT;
            params.height = LayoutParams.FILL_PARENT;
            displayView.setLayoutParams(params);
            ((GifView) displayView).setLoadOrigGif(true);
            layout.addView(displayView);

        } else if (usePhotoView) {

            displayView = new PhotoView(context);
            params.gravity = Gravity.CENTER;
            displayView.setLayoutParams(params);
            layout.addView(displayView);

        } else {

            displayView = new c_2(context);
            ((c_2) displayView).setOnPreviewBigmapDrawed(previewListener);
            params.gravity = Gravity.CENTER;
            displayView.setLayoutParams(params);
            layout.addView(displayView);

        }
        // GifLoadListener reads this tag back to match URLs, and takeRecycledLayout reads it to
        // match view kinds.
        layout.setTag(item);

        // A 30 dp square spinner centred over the display view.
        ProgressBar progressBarView = new ProgressBar(context);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(30),
                DisplayUtils.dpToPx(30));
        progressParams.gravity = Gravity.CENTER;
        progressBarView.setLayoutParams(progressParams);

        // Added after the display view, so it sits on top and is child 1. GifLoadListener hides
        // child 1.
        layout.addView(progressBarView);

        View contentView = null;
        // The overlay is added while the original image still has to be downloaded.
        if (item.needsRedownload() && scaleEnabled) {
            contentView = addOriginalImageOverlay(layout);

        }

        container.addView(layout);

        setClickListeners(displayView, usePhotoView, item);
        if (item.needsRedownload() && scaleEnabled) {
            setViewTags(contentView, usePhotoView, displayView, item);// 将容器内contentView控件的集合设置给contentView
            applyScaleLayout(item, (RelativeLayout) contentView);
        }

        // Child order is fixed before loading starts: display view at 0, spinner at 1, and overlay
        // at 2 when present.
        loadImage(displayView, progressBarView, contentView, position, usePhotoView);
        if (Logger.isEnabled()) {
            Logger.log("ScaleImageViewAlbumAdapter", "instantiateItem : " + layout + "  " + displayView);
        }

        // isViewFromObject compares by identity against this returned frame.
        return layout;

    }

    private void applyScaleLayout(ImageInfo item, RelativeLayout contentView) {

    }

    /**
     * Registers the adapter as the overlay's click listener, so onClick sees a RelativeLayout and
     * calls openOriginalImage.
     */
    private View addOriginalImageOverlay(FrameLayout layout) {

        View contentView = createOriginalImageOverlay();
        contentView.setOnClickListener(this);
        layout.addView(contentView);

        return contentView;

    }

    /**
     * Stores on the overlay itself what openOriginalImage needs: the view kind, the display view
     * and the source item.
     */
    private void setViewTags(View contentView, boolean usePhotoView, View displayView, ImageInfo item) {

        contentView.setTag(R.id.TAG_IS_PHOTO_VIEW, Boolean.valueOf(usePhotoView));
        contentView.setTag(R.id.TAG_DISPLAY_VIEW, displayView);
        contentView.setTag(R.id.TAG_SOURCE_ITEM, item);

    }

    /**
     * PhotoView taps arrive through onPhotoTap, which forwards to onClick; every display view also
     * gets the long-press handler.
     */
    private void setClickListeners(View displayView, boolean usePhotoView, ImageInfo item) {

        if (usePhotoView) {

            ((PhotoView) displayView).setOnPhotoTapListener(this);
        } else {

            displayView.setOnClickListener(this);
        }
        displayView.setOnLongClickListener(this);

    }

    /**
     * Routes by URL: a .gif suffix goes to GifLoader, a path FileChecks does not accept as local
     * goes to loadWhenReady, and anything else goes to loadItem.
     */
    private void loadImage(View displayView, View progressBar, View contentView, int position, boolean usePhotoView) {

        ImageInfo item = items.get(position);
        final String path = item.getDisplayUrl();
        if (path.endsWith(".gif")) {

            GifLoader.showGif((GifView) displayView, progressBar,
                    item.getKey(), item.getDisplayUrl(), new GifLoadListener(this));

        } else if (!FileChecks.isLocalPath(path)) {

            loadWhenReady(displayView, progressBar, contentView, item, usePhotoView);

        } else {

            loadItem(displayView, progressBar, position, usePhotoView);

        }
    }

    /**
     * A PhotoView loads at once; other views wait for their first layout through
     * LoadScaleImageListener, which then calls loadScaleImage.
     */
    private void loadWhenReady(View displayView, View progressBar, View contentView, ImageInfo item,
            boolean usePhotoView) {

        if (usePhotoView) {

            loadPhotoView((PhotoView) displayView, (ProgressBar) progressBar,
                    null, item);

        } else {

            displayView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new LoadScaleImageListener(this, displayView, progressBar, item));
        }

    }

    private void loadPhotoView(PhotoView displayView, ProgressBar progressBarView,
                               View contentView, ImageInfo item) {

        // The spinner is shown before any cached image is drawn and stays until
        // WeakImageLoadListener hides it.
        progressBarView.setVisibility(View.VISIBLE);

        final String key = item.getKey();
        Bitmap bitmap = ImageLoader.getInstance().getBitmap(key);

        if (Logger.isEnabled()) {
            Logger.log("ImageLoader", "memery bitmap 2 : " + bitmap + " " + key);
        }

        if (bitmap != null) {
            displayView.setImageBitmap(bitmap);
        } else {
            // Without a bitmap under the item key, the bitmap cached for the file path at
            // thumbSize is shown instead, if present.
            loadSizedThumb(displayView, item);
        }

        notifyFirstLoad();

        // Loads getLoadUrl into the view; WeakImageLoadListener hides the spinner and overlay when
        // the load ends.
        ImageDisplayHelper.display(item.getLoadUrl(), displayView, 0,
                new WeakImageLoadListener(this, displayView, progressBarView, contentView, item),
                null);

    }

    /**
     * Called by LoadScaleImageListener after layout for a remote c_2 page: any bitmap under the
     * item key is shown first, then the load URL is fetched and WeakImageLoadListener sets up the
     * view from the cached file.
     */
    void loadScaleImage(c_2 displayView, ProgressBar progressBarView, View contentView,
            ImageInfo item) {

        final String key = item.getKey();
        progressBarView.setVisibility(View.VISIBLE);

        Bitmap bitmap = ImageLoader.getInstance().getBitmap(key);

        if (Logger.isEnabled()) {
            Logger.log("ImageLoader", "memery bitmap 2 : " + bitmap + " " + key);
        }

        if (bitmap != null) {
            displayView.setImage(a_2.a(bitmap).a(true));
        }

        notifyFirstLoad();

        // An unbounded target size is requested, and displayTo gets no view, so the result reaches
        // the page only through the listener.
        ImageDisplayHelper.displayTo(item.getLoadUrl(),
                new ImageSize(Integer.MAX_VALUE, Integer.MAX_VALUE), 0, new WeakImageLoadListener(this,
                        displayView, progressBarView, contentView, item), null);

    }

    /**
     * For local files, a PhotoView goes through DefaultImageLoader, while other views are marked
     * local and decoded for bounds.
     */
    private void loadItem(View displayView, View progressBarView, int position, boolean usePhotoView) {

        if (usePhotoView) {

            loadImageAt((PhotoView) displayView, (ProgressBar) progressBarView, position);

        } else {

            c_2 scaleDisplayView = (c_2) displayView;
            scaleDisplayView.setIsLocalImage(true);
            loadScaleImageAt(scaleDisplayView, (ProgressBar) progressBarView, position);

        }

    }

    public void setClickListener(View.OnClickListener listener) {

        this.clickListener = listener;

    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {

        this.longClickListener = longClickListener;

    }

    public void setAlbumListener(AlbumListener listener) {

        this.albumListener = listener;

    }

    /**
     * Pages built before this call keep the listener they were created with.
     */
    public void setPreviewListener(com.a.a.a.l previewListener) {
        this.previewListener = previewListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;

    }

    /**
     * Nothing is saved or restored, so the pager keeps no adapter state across recreation.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {

        return null;

    }

    /**
     * Edge length in the thumbnail cache key built by loadSizedThumb.
     */
    private int thumbSize;

    /**
     * Holds the most recent thumbnail lookup and is overwritten by each loadSizedThumb call.
     */
    private Bitmap sizedBitmap;

    private int screenShort;

    private int screenLong;

    /**
     * Builds the key from the file URL and thumbSize, for example path + "_size232x232", and
     * leaves the view untouched when that bitmap is missing or recycled.
     */
    private void loadSizedThumb(ImageView imageView, ImageInfo item) {

        final String path = ImageUrlUtils.toFileUrl(item.getFilePath(), 0);
        final String key = (path) + "_size" + thumbSize + "x" + thumbSize;
        sizedBitmap = ImageLoader.getInstance().getBitmap(key);
        if (sizedBitmap == null || sizedBitmap.isRecycled()) {
            return;
        }
        imageView.setImageBitmap(sizedBitmap);

    }

    /**
     * Makes two passes through DefaultImageLoader: a load at the item's own size when no usable
     * bitmap is under the item key, then a load at half the screen that hides the spinner through
     * ProgressHideListener.
     */
    private void loadImageAt(ImageView imageView, ProgressBar progressBar, int position) {

        ImageInfo item = items.get(position);
        final String path = item.getLoadUrl();
        progressBar.setVisibility(View.VISIBLE);

        Bitmap bitmap = ImageLoader.getInstance().getBitmap(item.getKey());

        if (Logger.isEnabled()) {
            Logger.log("ImageLoader", "memery bitmap 2 : " + bitmap + " " + item.getKey());
        }

        if (bitmap == null || bitmap.isRecycled()) {

            imageLoader.display(imageView, path, 0, ImageView.ScaleType.FIT_CENTER,
                    item.getWidth(),
                    item.getHeight(), item.getLastModified(), null, 0);
        } else {

            imageView.setImageBitmap(bitmap);

        }

        notifyFirstLoad();

        // Half the screen: 1080 x 1920 gives 540 x 960.
        int viewWidth = DisplayUtils.getShortSide() / 2;
        int viewHeight = DisplayUtils.getLongSide() / 2;

        imageLoader.display(imageView, path, 0, ImageView.ScaleType.FIT_CENTER, viewWidth, viewHeight,
                item.getLastModified(), new ProgressHideListener(this, progressBar), 1);

    }

    /**
     * The bounds decoded from path become the item's scaled size, and setup waits for layout in
     * SetupScaleImageListener, which receives the bitmap found under the item key as its preview.
     */
    private void loadScaleImageAt(c_2 displayView, ProgressBar progressBar, int position) {

        ImageInfo item = items.get(position);
        final String path = item.getLoadUrl();

        Bitmap cachedMemorybitmap = ImageLoader.getInstance().getBitmap(item.getKey());

        if (Logger.isEnabled()) {
            Logger.log("ImageLoader", "memery bitmap 2 : " + cachedMemorybitmap + " " + item.getKey());
        }

        BitmapFactory.Options bounds = FileUtil.decodeBounds(path);

        item.setScaledWidth(bounds.outWidth);
        item.setScaledHeight(bounds.outHeight);
        item.setCheckCache(true);
        displayView.getViewTreeObserver().addOnGlobalLayoutListener(
                new SetupScaleImageListener(this, displayView, progressBar, item, path, cachedMemorybitmap));

    }

    /**
     * Without diskBitmap the image is tiled from its path. With diskBitmap, it serves as the
     * preview.
     */
    final void setupScaleImage(c_2 displayView, View progressView, ImageInfo item,
            String path, boolean isLocal, Bitmap memoryBitmap, Bitmap diskBitmap) {

        // The progress view becomes the placeholder that ImageEventListener hides.
        displayView.setOnImageEventListener(new ImageEventListener(this, progressView));

        // Runs before the early returns, so the first-load notice fires even when setup stops
        // here.
        notifyFirstLoad();

        if (screenShort == 0 || screenLong == 0) {
            return;
        }

        // The stored scaled size wins over the item's own size: scaled width 0 and width 4000
        // gives 4000.
        int imageWidth = item.getScaledWidth() == 0 ? item.getWidth() : item
                .getScaledWidth();
        int imageHeight = item.getScaledHeight() == 0 ? item.getHeight() : item
                .getScaledHeight();

        // If the size is still unknown, the bounds are read from the file.
        if (imageWidth <= 0 || imageHeight <= 0) {

            BitmapFactory.Options bounds = FileUtil.decodeBounds(path);
            imageWidth = bounds.outWidth;
            imageHeight = bounds.outHeight;

        }

        // When even the file yields no size, no image is set.
        if (imageWidth <= 0 || imageHeight <= 0) {

            return;

        }
        if (diskBitmap == null) {

            displayView.setImage(a_2.a(path).a(imageWidth, imageHeight));

        } else {

            displayView.a(a_2.a(path).a(imageWidth, imageHeight),
                    a_2.a(diskBitmap));
        }
    }

    /**
     * Fires previewListener.a() at most once per adapter; the flag clears even when no listener is
     * set, so a listener added afterwards never gets this call.
     */
    private void notifyFirstLoad() {

        if (firstLoad) {
            firstLoad = false;

            if (previewListener != null) {

                previewListener.a();

            }
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {

        // PhotoView taps share the plain click path.
        onClick(view);

    }

    @Override
    public void onClick(View v) {

        // A RelativeLayout is treated as the overlay from addOriginalImageOverlay, and a tap on it loads the
        // original image. Any other view goes to clickListener.
        if (v instanceof RelativeLayout) {

            openOriginalImage(v);

        } else {

            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }

    }

    /**
     * Reads the tags written by setViewTags and requests the display URL, with
     * WeakProgressListener updating the overlay and WeakImageLoadListener hiding it when the load
     * completes.
     */
    private void openOriginalImage(View v) {

        final ImageInfo item = (ImageInfo) v.getTag(R.id.TAG_SOURCE_ITEM);
        item.setCheckCache(true);
        boolean isPhotoView = (Boolean) v.getTag(R.id.TAG_IS_PHOTO_VIEW);
        View displayView = (View) v.getTag(R.id.TAG_DISPLAY_VIEW);

        if (item != null) {

            // A PhotoView is loaded directly; any other view gets an unbounded displayTo whose
            // result WeakImageLoadListener applies.
            if (displayView instanceof PhotoView) {

                ImageDisplayHelper.display(item.getDisplayUrl(), (PhotoView) displayView, 0,
                        new WeakImageLoadListener(this, displayView, null, v, item),
                        new WeakProgressListener(this, v, null, item));

            } else {
                ImageDisplayHelper.displayTo(item.getDisplayUrl(),
                        new ImageSize(Integer.MAX_VALUE, Integer.MAX_VALUE), 0, new WeakImageLoadListener(this,
                                displayView, null, v, item), new WeakProgressListener(this, v, null, item));

            }

        }

    }

    @Override
    public boolean onLongClick(View v) {

        if (longClickListener != null) {

            longClickListener.onLongClick(v);

        }

        // Consumed once the listener runs, so no click follows the long press.
        return longClickListener != null;
    }

}
