/*
 * Static helpers that load images through the app-wide image loader held by LibContext, after
 * turning each URL into a file URL with ImageUrlUtils.toFileUrl. display and displayWithSize draw
 * into an ImageView using options cached per placeholder resource, so the same drawable serves as
 * the loading, empty and failure image. displayTo loads at a target size and hands the bitmap only
 * to the listener, using one shared option set without placeholders. Both option caches start from
 * createDisplayOptions and fill on first use.
 */
package com.zallarix.lib.showlargeimage.util;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.zallarix.lib.core.LibContext;
import com.zallarix.lib.util.ImageUrlUtils;

public class ImageDisplayHelper {

  private static DisplayImageOptions defaultOptions;

  /**
   * Keyed by placeholder drawable id alone; the size never takes part in the key.
   */
  private static final SparseArray<DisplayImageOptions> optionsCache =
      new SparseArray<DisplayImageOptions>();

  public static void display(String url, ImageView imageView, int drawableResId, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
    // Size 0 is passed on to toFileUrl unchanged.
    displayWithSize(url, imageView, drawableResId, listener, progressListener, 0);
  }

  /**
   * The options are built once per placeholder resource and shared by all sizes.
   */
  public static void displayWithSize(String url, ImageView imageView, int drawableResId, ImageLoadingListener listener, ImageLoadingProgressListener progressListener, int size) {
    String fileUrl = ImageUrlUtils.toFileUrl(url, size);
    DisplayImageOptions options = getCachedOptions(size, drawableResId);
    LibContext.getInstance().imageLoader.displayImage(fileUrl, imageView, options, listener, progressListener);
  }

  /**
   * This uses the single shared options object and hands the loaded bitmap to the listener only.
   */
  public static void displayTo(String url, ImageSize targetSize, int drawableResId, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
    // The size given to toFileUrl is fixed at 1 here, whatever targetSize holds.
    String fileUrl = ImageUrlUtils.toFileUrl(url, 1);
    DisplayImageOptions options = getSizedOptions(1);
    LibContext.getInstance().imageLoader.loadImage(fileUrl, targetSize, options, listener, progressListener);
  }

  private static DisplayImageOptions.Builder createDisplayOptions() {
    // Shared base: memory and disk caching, EXIF orientation honoured, RGB_565 bitmaps at 2 bytes
    // per pixel, and the EXACTLY scale type.
    return new DisplayImageOptions.Builder().cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY);
  }

  // 按占位图资源缓存显示选项
  private static DisplayImageOptions getCachedOptions(int size, int drawableResId) {
    // The first call for a resource id builds and stores the options; later calls with any size
    // get the same object.
    DisplayImageOptions options = optionsCache.get(drawableResId);
    if (options == null) {
      options = createDisplayOptions()
          .showImageForEmptyUri(drawableResId)
          .showImageOnFail(drawableResId)
          .showImageOnLoading(drawableResId)
          .build();
      optionsCache.put(drawableResId, options);
    }
    return options;
  }

  /**
   * Built on the first call and shared; the size given is not part of the options.
   */
  private static DisplayImageOptions getSizedOptions(int size) {
    if (defaultOptions == null) {
      defaultOptions = createDisplayOptions()
          .build();
    }
    return defaultOptions;
  }
}
