/*
 * Base image loader. display validates the source and builds a cache key from the URL, size and
 * timestamp. It shows a memory-cached bitmap at once, or else shows a placeholder, records the key
 * the view now wants and passes a LoadRequest to submitTask. Worker tasks call waitIfLoading and
 * isKeyChanged to drop requests whose view has been collected or has since asked for another key,
 * and they share one lock per URL from getUrlLock. The view's tag holds the URL it is waiting for,
 * which ResultHandler checks before applying a result.
 */
package com.zallarix.lib.imageloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallarix.lib.memory.MemoryCache;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ImageLoader
{
    /**
     * Maps a view's hashCode to the cache key it last requested; a newer display call on the same
     * view overwrites the entry.
     */
    private final Map<Integer, String> viewKeys = Collections
            .synchronizedMap(new HashMap<Integer, String>());
    /**
     * The URL string is a weak key, so a lock stays registered while some request still holds that
     * same string object, and can be dropped after that.
     */
    private final Map<String, ReentrantLock> urlLocks = new WeakHashMap<String, ReentrantLock>();
    
    protected static ImageLoader instance;
    protected boolean enabled = true;
    
    abstract public void submitTask(final LoadRequest request);
    
    String getViewKey(LoadRequest request)
    {
        return viewKeys.get(request.getViewHash());
    }
    
    void putViewKey(LoadRequest request, String key)
    {
        viewKeys.put(request.getViewHash(), key);
    }
    
    void removeViewKey(LoadRequest request)
    {
        viewKeys.remove(request.getViewHash());
    }
    
    private final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    
    public void display(View view, String url, int defaultDrawableResource,
            ImageView.ScaleType scaleType, int width, int height, long timestamp,
            ImageLoadingListener listener, int cacheMode)
    {
        display(view, url, defaultDrawableResource, scaleType, width, height,
                timestamp, listener, cacheMode, 100);
    }
    
    public void display(View view, String url, int defaultDrawableResource,
            ImageView.ScaleType scaleType, int width, int height, long timestamp,
            ImageLoadingListener listener, int cacheMode, int quality)
    {
        // Passes no placeholder bitmap and orignalTime -1, which means the URL must name an
        // existing, non-empty file.
        display(view, url, defaultDrawableResource, null, scaleType, width,
                height, timestamp, listener, cacheMode, quality, -1);
    }
    
    public void display(View view, String url, int defaultDrawableResource,
            Bitmap defaultBitmap, ImageView.ScaleType scaleType, int width, int height,
            long timestamp, ImageLoadingListener listener, int cacheMode, int quality,
            long orignalTime)
    {
        if (view != null)
        {
            // Clearing the tag first stops ResultHandler from applying a result still pending for
            // the view's previous URL.
            view.setTag(null);
            if (url == null || url.equals(""))
            {
                if (view instanceof ImageView)
                    ((ImageView) view).setImageResource(defaultDrawableResource);
                if (listener != null)
                    listener.onLoadingFailed(url, view, new FailReason(FailReason.FailType.UNKNOWN,
                            new Throwable()));
                return;
            }
            
            // orignalTime -1 and 0 both require an existing, non-empty file, but only -1 replaces
            // a zero timestamp with the file's modification time; any other value skips the file
            // checks.
            if (orignalTime == -1)
            {
                
                File file = new File(url);
                
                if (file == null || !file.exists() || file.length() == 0)
                {
                    if (defaultDrawableResource != 0)
                    {
                        if (view instanceof ImageView)
                            ((ImageView) view)
                                    .setImageResource(defaultDrawableResource);
                    }
                    else if (defaultBitmap != null)
                    {
                        if (view instanceof ImageView)
                            ((ImageView) view).setImageBitmap(defaultBitmap);
                    }
                    
                    if (listener != null)
                    {
                        listener.onLoadingFailed(url, view,
                                new FailReason(FailReason.FailType.IO_ERROR,
                                        new Throwable()));
                    }
                    
                    return;
                }
                
                if (!TextUtils.isEmpty(url) && timestamp == 0)
                {
                    // The modification time becomes part of the key, so an edited file misses its
                    // old cache entries.
                    timestamp = file.lastModified();
                }
            }
            else if (orignalTime == 0)
            {// 本机存储大图
                File file = new File(url);
                if (file.length() == 0 || !file.exists())
                {
                    if (defaultDrawableResource != 0)
                    {
                        if (view instanceof ImageView)
                            ((ImageView) view)
                                    .setImageResource(defaultDrawableResource);
                    }
                    else if (defaultBitmap != null)
                    {
                        if (view instanceof ImageView)
                            ((ImageView) view).setImageBitmap(defaultBitmap);
                    }
                    
                    if (listener != null)
                    {
                        listener.onLoadingFailed(url, view,
                                new FailReason(FailReason.FailType.IO_ERROR,
                                        new Throwable()));
                    }
                    return;
                }
            }
            
            // The tag is set only after validation, so a failed request leaves it null.
            view.setTag(url);
            
            if (keyBuilder == null)
            {
                keyBuilder = new StringBuilder();
            }
            else
            {
                keyBuilder.delete(0, keyBuilder.length());
            }
            
            // For example, "/data/p.png" at 0x0 with timestamp 456 gives
            // "/data/p.png00456loc_pic_cache".
            keyBuilder.append(url).append(width).append(height)
                    .append(timestamp).append("loc_pic_cache");
            String key = keyBuilder.toString();
            Bitmap bitmap = MemoryCache.getInstance().get(key);
            if (bitmap != null)
            {
                // On a memory hit the listener is told before the image is set, and no request is
                // made.
                if (listener != null)
                    listener.onLoadingComplete(url, view, bitmap);
                    
                if (view instanceof ImageView)
                {
                    ((ImageView) view).setScaleType(scaleType);
                    ((ImageView) view).setImageBitmap(bitmap);
                }
                else if (view instanceof ImageAware)
                {
                    ((ImageAware) view).setImageBitmap(bitmap);
                }
                
            }
            else
            {
                
                LoadRequest request = new LoadRequest(this, view, url,
                        defaultDrawableResource, scaleType, width, height,
                        timestamp, listener, cacheMode, quality);
                request.cacheKey = key;
                // Recording the key lets isKeyChanged drop this request if the view is reused for
                // another image before the task runs.
                putViewKey(request, key);
                if (defaultDrawableResource != 0)
                {
                    if (view instanceof ImageView)
                    {
                        ((ImageView) view)
                                .setImageResource(defaultDrawableResource);
                    }
                }
                else if (defaultBitmap != null)
                {
                    if (view instanceof ImageView)
                    {
                        ((ImageView) view).setImageBitmap(defaultBitmap);
                    }
                }
                
                submitTask(request);
            }
        }
    }
    
    public static DiskCache diskCache;
    
    /**
     * Blocks the worker while the loading flag is set, until another thread notifies the lock; an
     * interrupted wait returns true so that the request is skipped. Otherwise it returns whether
     * the view is gone or now wants another key.
     */
    public boolean waitIfLoading(LoadRequest request)
    {
        AtomicBoolean loading = getLoadingFlag();
        if (loading.get())
        {
            synchronized (getLock())
            {
                if (loading.get())
                {
                    try
                    {
                        getLock().wait();
                    }
                    catch (InterruptedException e)
                    {
                        return true;
                    }
                }
            }
        }
        return isSkippable(request);
    }
    
    private boolean isSkippable(LoadRequest request)
    {
        return request.isViewCollected() || isKeyChanged(request);
    }
    
    public boolean isCancelled(LoadRequest request)
    {
        return false;
    }
    
    public AtomicBoolean getLoadingFlag()
    {
        return loadingFlag;
    }
    
    private final Object lockObject = new Object();
    
    public Object getLock()
    {
        return lockObject;
    }
    
    public boolean isKeyChanged(LoadRequest request)
    {
        String currentKey = getViewKey(request);
        // Also true when no key is recorded, for example after ResultHandler has removed it on
        // success.
        return !request.buildCacheKey().equals(currentKey);
    }
    
    /**
     * Synchronized because the WeakHashMap is not thread-safe and two requests for the same URL
     * must receive the same lock object.
     */
    synchronized ReentrantLock getUrlLock(String url)
    {
        ReentrantLock lock = urlLocks.get(url);
        if (lock == null)
        {
            lock = new ReentrantLock();
            urlLocks.put(url, lock);
        }
        return lock;
    }
    
    /**
     * Reused and cleared on each display call instead of allocating a new builder every time.
     */
    private StringBuilder keyBuilder;
    
}
