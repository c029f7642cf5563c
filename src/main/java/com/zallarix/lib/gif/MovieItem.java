package com.zallarix.lib.gif;

import android.graphics.Movie;

/**
 * Each constructor sets only one of movie and source and leaves the other null.
 */
public class MovieItem
{
    public MovieItem(Movie movie, int loadThreadId)
    {
        this.movie = movie;
        this.index = loadThreadId;
    }
    
    public MovieItem(GifDecoder source, int loadThreadId)
    {
        this.source = source;
        this.index = loadThreadId;
    }
    
    public Movie movie;
    public int index;
    public GifDecoder source;
}
