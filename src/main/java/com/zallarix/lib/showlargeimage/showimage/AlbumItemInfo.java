/*
 * Wraps a copied ImageInfo with a lazily resolved pixel size and a cached judgement of whether the
 * image is large, meaning too tall or too wide to show comfortably on the screen. isLargeImage
 * calls getImageSize, which takes the size from ImageUtils' cache or by decoding and falls back to
 * the screen size.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.zallarix.lib.showlargeimage.util.ImageUtils;

public class AlbumItemInfo extends ImageInfo {
    private ImageSize imageSize;

    /**
     * Tri-state flags: -1 not yet computed, 1 yes, 0 no.
     */
    private int longImageState = -1;
    private int wideImageState = -1;

    public ImageDecodeResult decodeResult;

    public AlbumItemInfo(ImageInfo info) {
        super(info);
    }


    public ImageSize getImageSize(Context ctx) {
        if (imageSize == null) {
            if (ImageUtils.isSizeCached(path)) {
                imageSize = ImageUtils.getImageSize(path);
            } else {
                imageSize = ImageUtils.decodeImageSize(path, true);
            }
        }
        // The size is still null if both the cache and decoding gave nothing; the screen size is
        // then used.
        if (imageSize == null) {
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            imageSize = new ImageSize(dm.widthPixels, dm.heightPixels);
        }
        return imageSize;
    }

    public boolean isLongImage() {
        // Reports true only after isLargeImage has classified the image.
        return longImageState == 1;
    }

    public boolean isLargeImage(Context ctx) {
        if (longImageState == -1 || wideImageState == -1) {
            ImageSize imageSize = getImageSize(ctx);
            int imageW = imageSize.getWidth();
            int imageH = imageSize.getHeight();
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            // The image is scaled to screen width, then its height is compared to the screen's.
            // For example, on a 1080x1920 screen a 1000x4000 image gives 1.08*4000/1920 = 2.25 >
            // 1.5, so it is long.
            longImageState = ((dm.widthPixels * 1f / imageW) * imageH / dm.heightPixels > 1.5f) ? 1 : 0;

            if (longImageState != 1) {
                int displayAreaHeight = dm.heightPixels
                        - ImageUtils.getStatusBarHeight((Activity) ctx);
                float scale = 1.0f;
                // 这里如果高大于显示区域高，就根据Y轴要缩放的比例重新计算实际图片的宽度
                if (imageH > displayAreaHeight) {
                    scale = displayAreaHeight * 1f / imageH;
                }
                // For example, with a 1800 display height a 6000x2400 image gets scale 0.75, and
                // 4500/1080 ≈ 4.17 > 3, so it is wide.
                float ratio = (imageW * scale) / dm.widthPixels;
                // 如果横向展示的时候宽高比大于3,就认为这是宽图。
                wideImageState = (ratio > 3f) ? 1 : 0;
            }
        }

        return (longImageState == 1 || wideImageState == 1);
    }

}
