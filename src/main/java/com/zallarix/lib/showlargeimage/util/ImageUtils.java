/*
 * Holds the API-level check and the thumbnail key format. normalizeUrl returns its token
 * unchanged, so buildThumbnailKey gives, for example, "abc_200x100" for token abc at 200 by 100,
 * and "" for null.
 */
package com.zallarix.lib.showlargeimage.util;

import android.os.Build;

/**
 * 图片加载适配版本
 */
public class ImageUtils {

  static String thumbnailFormat = "%s_%dx%d";

  public static boolean isLegacyAndroid() {
    // HONEYCOMB is API level 11.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
  }


  public static String normalizeUrl(String implodsToken,int maxImage){
    return implodsToken;
  }


  public static String buildThumbnailKey(String implodsToken, boolean isSmartCrop,int widthValue, int heightValue) {
    if (null == implodsToken) {
      return "";
    }
    implodsToken = ImageUtils.normalizeUrl(implodsToken,isSmartCrop?1:0);
    // The %s_%dx%d format joins the token, the width and the height in that order.
    return String.format(thumbnailFormat, implodsToken, widthValue, heightValue);
  }

}
