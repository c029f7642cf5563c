/*
 * Plays an animated GIF held in an android.graphics.Movie by redrawing itself in a loop. While the
 * view is not paused, each onDraw works out the frame time from the uptime clock, draws that frame
 * scaled and centred, and schedules the next draw if the view is visible. onMeasure picks the
 * scale and size from the movie's dimensions, and onLayout turns that size into centring offsets,
 * so scale and offsets only mean something after a movie has been set and measured. Pause, resume,
 * reset and the visibility callbacks all work through the time and visibility fields that onDraw
 * reads.
 */
package com.zallarix.lib.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.lib.showlargeimage.adapter.DisplayUtils;
import com.zallarix.lib.util.FileUtil;

import java.io.InputStream;

public class GifView extends View
{
    
    /**
     * 75 dp converted to pixels once, when the class loads; targetSize starts at this value, which
     * sends onMeasure down its fit-to-width branch.
     */
    public static int DEFAULT_SIZE = DisplayUtils.dpToPx(75.0F);
    
    public GifView(Context context)
    {
        this(context, null);
    }
    
    public GifView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public GifView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        // On API 11 and above the view is put on a software layer, so Movie frames are drawn
        // through a software canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }
    
    public void setMovie(Movie movie)
    {
        this.movie = movie;
        
        invalidate();
        requestLayout();
    }
    
    public void setMovieRawResource(int movieResId)
    {
        this.movieResId = movieResId;
        
        // The raw stream is decoded in full and then closed; the view is re-measured so that its
        // size follows the new movie.
        InputStream in = getResources().openRawResource(movieResId);
        movie = Movie.decodeStream(in);
        FileUtil.close(in);
        requestLayout();
    }
    
    public Movie getMovie()
    {
        return movie;
    }
    
    public void setMovieTime(int time)
    {
        // This only takes effect as a still frame while paused, because onDraw recomputes
        // movieTime from the clock on every unpaused frame.
        movieTime = time;
        invalidate();
    }
    
    public void reset()
    {
        paused = false;
        movieTime = 0;
        // A zero start time makes advanceTime start the clock afresh for the next movie; with
        // movie null, onDraw draws nothing.
        movieStartTime = 0;
        movie = null;
        invalidate();
    }
    
    public void setPaused(boolean paused)
    {
        this.paused = paused;
        
        if (!paused)
        {
            // Back-dates the start by the frame already reached, so playback resumes where it
            // paused: paused at 400 ms and resumed at uptime 20000 gives a start of 19600, and the
            // next advanceTime yields 400 again.
            movieStartTime = android.os.SystemClock.uptimeMillis()
                    - movieTime;
        }
        
        invalidate();
    }
    
    /**
     * Calculates the measured width and measured height of this view based on
     * the width and height of the movie and the measure specs passed in.
     * 
     * @param widthMeasureSpec int: horizontal space requirements as imposed by
     *            the parent.
     * @param heightMeasureSpec int: vertical space requirements as imposed by
     *            the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        
        if (movie != null)
        {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            
            if (!loadOrigGif)
            {
                // Scaled mode fits the movie to targetSize, and with the default target the width
                // is matched: a 300x200 movie with a 150 px target gives scale 0.5 and a 150x100
                // view.
                scale = (float) targetSize / (float) movieHeight;
                if (targetSize == DEFAULT_SIZE)
                {
                    scale = (float) targetSize / (float) movieWidth;
                    scaledWidth = targetSize;
                    scaledHeight = (int) (movieHeight * scale);
                }
                else if (movieHeight > movieWidth)
                {// 竖图
                    scale = (float) targetSize / (float) movieHeight;
                    scaledWidth = targetSize;
                    scaledHeight = (int) (movieHeight * scale);
                    
                }
                else
                {// 横图
                    scale = (float) targetSize / (float) movieWidth;
                    scaledHeight = targetSize;
                    scaledWidth = (int) (movieWidth * scale);
                }
                
            }
            else
            {
                
                // Original-size mode only ever shrinks. Each factor is the ratio by which the
                // movie exceeds a bounded spec, and the larger factor wins so that both sides fit.
                // An 800x600 movie in a spec 400 px wide and 1000 px high gives scaleW 2, scaleH
                // 1, scale 0.5 and a 400x300 view. An UNSPECIFIED spec never limits its side.
                float scaleH = 1f, scaleW = 1f;
                
                // Calculate horizontal scaling
                if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
                {
                    int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                    
                    if (movieWidth > maximumWidth)
                    {
                        scaleW = (float) movieWidth / (float) maximumWidth;
                    }
                }
                
                // calculate vertical scaling
                if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
                {
                    int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                    
                    if (movieHeight > maximumHeight)
                    {
                        scaleH = (float) movieHeight / (float) maximumHeight;
                    }
                }
                
                // calculate overall scale
                scale = 1f / Math.max(scaleH, scaleW);
                scaledWidth = (int) (movieWidth * scale);
                scaledHeight = (int) (movieHeight * scale);
            }
            
            setMeasuredDimension(scaledWidth, scaledHeight);
            
            // The listener hears the computed size on every measure pass that has a movie, even
            // when the size has not changed.
            if (sizeListener != null)
                sizeListener.onSizeChanged(scaledWidth, scaledHeight);
        }
        else
        {
            setMeasuredDimension(getSuggestedMinimumWidth(),
                    getSuggestedMinimumHeight());
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Centres the drawn frame: a 200 px wide view showing a 150 px wide movie gets offsetX 25.
        offsetX = (getWidth() - scaledWidth) / 2f;
        offsetY = (getHeight() - scaledHeight) / 2f;
        visible = getVisibility() == View.VISIBLE;
    }
    
    /**
     * Renders the current frame of the animation into the given {@code Canvas}.
     * 
     * @param canvas a {@code Canvas} to render into.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (movie != null)
        {
            if (!paused)
            {
                // If the movie is currently started, there is an overall time
                // value that reflects where the next frame should occur.
                advanceTime();
                // Drawing and then invalidating keeps the animation going, one frame per draw
                // pass, until the view is paused or hidden.
                drawFrame(canvas);
                invalidateIfVisible();
            }
            else
            {
                // If the movie is currently paused, we can just draw the
                // current frame
                drawFrame(canvas);
            }
        }
    }
    
    @SuppressLint("NewApi")
    private void invalidateIfVisible()
    {
        if (visible)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                postInvalidateOnAnimation();
            }
            else
            {
                invalidate();
            }
        }
    }
    
    private void advanceTime()
    {
        long now = android.os.SystemClock.uptimeMillis();
        
        // A zero start time marks a movie that has not been timed yet, so the first drawn frame
        // starts the clock here.
        if (movieStartTime == 0)
        {// first time
            movieStartTime = now;
        }
        
        // how long the movie will be in milliseconds
        
        int duration = movie.duration();
        
        if (duration == 0)
        {
            // A movie that reports zero duration is timed against a one-second cycle, so the
            // modulo below never divides by zero.
            duration = 1000;
        }
        
        // Elapsed time wraps around the duration so the movie loops: start 10000, now 13500 and
        // duration 1000 give frame time 500.
        movieTime = (int) ((now - movieStartTime) % duration);
    }
    
    /**
     * Draws the current frame based on movieTime
     **/
    private void drawFrame(Canvas canvas)
    {
        movie.setTime(movieTime);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        // The offsets are in view pixels but the canvas is already scaled, so they are divided by
        // scale: offset 25 at scale 0.5 becomes 50 movie units, which lands 25 pixels in.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible restarts the redraw loop that stopped while the view was hidden.
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }
    
    private Movie movie;
    private int movieTime = 0;
    private int movieResId;
    
    private float scale;
    private int scaledWidth;
    private int scaledHeight;
    private volatile boolean paused = false;
    private long movieStartTime;
    private float offsetX;
    private float offsetY;
    private boolean visible = true;
    private SizeListener sizeListener;
    private int targetSize = DEFAULT_SIZE;
    /**
     * When true, onMeasure keeps the movie's natural size and shrinks it only to fit the parent;
     * when false, it scales the movie to targetSize.
     */
    private boolean loadOrigGif = false;
    
    public SizeListener getOnUpdateSize()
    {
        return sizeListener;
    }
    
    public void setOnUpdateSize(SizeListener sizeListener)
    {
        this.sizeListener = sizeListener;
    }
    
    public void setLoadOrigGif(boolean loadOrigGif)
    {
        this.loadOrigGif = loadOrigGif;
    }
    
}
