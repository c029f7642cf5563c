/*
 * Stand-in for the image source of the modified Subsampling Scale Image View that the large-image
 * viewer was built with (that copy is not published; names as the code imports them): a decoded
 * bitmap, or an image file's path with the image's full size.
 */
package com.a.a.a;

import android.graphics.Bitmap;

public final class a_2 {

    final Bitmap bitmap;
    final String path;
    int width;
    int height;

    private a_2(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }

    public static a_2 a(Bitmap bitmap) {
        return new a_2(bitmap, null);
    }

    /** A file path, with or without "file://". */
    public static a_2 a(String uri) {
        return new a_2(null, uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
    }

    /** Tiling on or off: this stand-in draws the whole image at once, so there are no tiles. */
    public a_2 a(boolean tiling) {
        return this;
    }

    /** The image's full size, known before decoding. */
    public a_2 a(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }
}
