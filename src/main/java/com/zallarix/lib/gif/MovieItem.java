/*
 * Pairs a GIF, as either a decoded Movie or a GifDecoder source, with an estimated size; each
 * constructor sets only one of the two.
 */
package com.zallarix.lib.gif;

import android.graphics.Movie;

public class MovieItem
{
    public MovieItem(Movie movie, int estimatedSize)
    {
        this.movie = movie;
        this.estimatedSize = estimatedSize;
    }
    
    public MovieItem(GifDecoder source, int estimatedSize)
    {
        this.source = source;
        this.estimatedSize = estimatedSize;
    }
    
    public Movie movie;
    public int estimatedSize;
    public GifDecoder source;
}
