/*
 * Reads the screen metrics once, during class initialization, from the context returned by
 * ImageLoader.getInstance(), and converts dp values to pixels with the stored density.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.content.Context;

import com.zallarix.lib.image.ImageLoader;

public class DisplayUtils {

    private static final Context appContext = ImageLoader.getInstance();

    private static float density = appContext.getResources().getDisplayMetrics().density;

    private static final int screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;

    private static final int screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;

    private static boolean isMeizu = (android.os.Build.MANUFACTURER != null)&&("meizu".equals(android.os.Build.MANUFACTURER.toLowerCase()));

    /**
     * Larger of the two dimensions captured at class load, so the result does not follow later
     * rotations.
     */
    public static int getLongSide() {

        return Math.max(screenHeight, screenWidth);

    }

    public static int getShortSide() {

        return Math.min(screenHeight, screenWidth);
    }

    public static int dpToPx(float dp) {

        // The sign factor keeps the result non-negative: -10 dp at density 3.0 gives -10 * 3.0 *
        // -1 = 30 px, and fractions are truncated.
        float dpFactor = dp >= 0 ? 1 : -1;
        return (int) (dp * density * dpFactor);

    }
}
