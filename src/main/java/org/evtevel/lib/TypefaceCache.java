/*
 * Keeps one Typeface per font path for the life of the process. A path starting with "/" loads
 * from a file, and any other path loads from the context's assets.
 */
package org.evtevel.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * The whole method is synchronized, so two threads asking for the same new path cause only one
     * load.
     */
    public static synchronized Typeface getTypeface(Context context, String path) {
        if (!cache.containsKey(path)) {
            Typeface typeface = null;
            if (path.startsWith("/")) {
                typeface = Typeface.createFromFile(path);
            } else {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            }
            cache.put(path, typeface);
        }
        return (Typeface) cache.get(path);
    }
}
