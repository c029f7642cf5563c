/*
 * Callback that receives the pixel width and height GifView measures for its movie.
 */
package com.zallarix.lib.gif;

public interface SizeListener
{
    void onSizeChanged(int width, int height);
}
