package com.zallarix.lib.showlargeimage.util;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.ImageView;

import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.zallarix.lib.core.LibContext;
import com.zallarix.lib.util.ImageUrlUtils;

public class ImageDisplayHelper {

  private static d_2 defaultOptions;

  /**
   * The cache is keyed by placeholder resource only.
   */
  private static final SparseArray<d_2> optionsCache =
      new SparseArray<d_2>();

  public static void display(String url, ImageView imageView, int drawableResId, com.c.a.b.f.a_2 listener, com.c.a.b.f.b_2 progressListener) {
    displayWithSize(url, imageView, drawableResId, listener, progressListener, 0);
  }

  /**
   * The size is used only the first time a resource's options are built; later calls with the same
   * resource and another size get the first options.
   */
  public static void displayWithSize(String url, ImageView imageView, int drawableResId, com.c.a.b.f.a_2 listener, com.c.a.b.f.b_2 progressListener, int size) {
    String fileUrl = ImageUrlUtils.toFileUrl(url, size);
    d_2 options = getCachedOptions(size, drawableResId);
    LibContext.getInstance().imageLoader.a(fileUrl, null, imageView, options, listener, progressListener);
  }

  /**
   * This always asks for size 1 and uses the single shared options object.
   */
  public static void displayTo(String url, com.c.a.b.a.f imageAware, int drawableResId, com.c.a.b.f.a_2 listener, com.c.a.b.f.b_2 progressListener) {
    String fileUrl = ImageUrlUtils.toFileUrl(url, 1);
    d_2 options = getSizedOptions(1);
    LibContext.getInstance().imageLoader.a(fileUrl, null, imageAware, options, listener, progressListener);
  }

  private static e_2 createDisplayOptions() {
    return new e_2().a(true)
        .b(true)
        .c(true)
        .a(Bitmap.Config.RGB_565)
        .a(com.c.a.b.a.e_2.EXACTLY);
  }

  // 按占位图资源缓存显示选项
  private static d_2 getCachedOptions(int size, int drawableResId) {
    d_2 options = optionsCache.get(drawableResId);
    if (options == null) {
      options = createDisplayOptions()
          .d(size)
          .b(drawableResId)
          .c(drawableResId)
          .a(drawableResId)
          .a();
      optionsCache.put(drawableResId, options);
    }
    return options;
  }

  /**
   * The first call fixes the options; the size given by later calls is ignored.
   */
  private static d_2 getSizedOptions(int size) {
    if (defaultOptions == null) {
      defaultOptions = createDisplayOptions()
          .d(1)
          .e(size)
          .a();
    }
    return defaultOptions;
  }
}
