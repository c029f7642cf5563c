package com.zallarix.lib.gif;

import android.graphics.Movie;

/**
 * Receives the outcome of loading one GIF: its cache key, path or URL and decoded movie on success,
 * or its cache key and path or URL on failure.
 */
public interface LoadListener
{
    void onLoadComplete(String cacheKey, String gifUrl, Movie movie);

    void onLoadFailed(String cacheKey, String gifUrl);
}
