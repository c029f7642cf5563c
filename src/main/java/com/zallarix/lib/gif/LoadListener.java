package com.zallarix.lib.gif;

import android.graphics.Movie;

/**
 * Receives the outcome of loading one GIF: the local path, URL and decoded movie on success, or
 * the URL and an error text on failure.
 */
public interface LoadListener
{
    void onLoadComplete(String gifPath, String gifUrl, Movie movie);

    void onLoadFailed(String gifUrl, String error);
}
