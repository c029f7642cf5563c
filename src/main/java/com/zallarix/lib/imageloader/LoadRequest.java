/*
 * Carries the parameters of one display call from ImageLoader through DecodeTask to ResultHandler.
 * The view is held weakly so that a queued request does not keep it alive. The per-URL lock is
 * fetched from the loader when the request is built, and bitmap is filled in by the worker for the
 * handler to read.
 */
package com.zallarix.lib.imageloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

class LoadRequest
{
    final ImageLoader loader;
    public ReentrantLock urlLock;
    String url;
    String cacheKey;
    Reference<View> viewRef;
    int defaultDrawableResource;
    ImageLoadingListener listener;
    int width;
    int height;
    long timestamp;
    int cacheMode;
    public int quality;
    public Bitmap bitmap;
    ImageView.ScaleType scaleType;
    
    LoadRequest(ImageLoader loader, View view, String url, int defaultDrawableResource)
    {
        this.loader = loader;
        this.width = 0;
        this.height = 0;
        this.timestamp = 0;
        this.quality = 100;
        this.viewRef = new WeakReference<View>(view);
        this.url = url;
        this.defaultDrawableResource = defaultDrawableResource;
        // The lock is looked up by URL, so all requests for equal URLs share one lock.
        this.urlLock = loader.getUrlLock(url);
    }
    
    public int getViewHash()
    {
        View view = viewRef.get();
        if (view != null)
            return view.hashCode();
        // Once the view is collected, the request's own identity hash is used, so the lookup no
        // longer goes through the view's hash.
        return super.hashCode();
    }
    
    public String buildCacheKey()
    {
        if (TextUtils.isEmpty(cacheKey))
        {
            StringBuilder key = new StringBuilder();
            key.append("file://").append(url).append(width).append(height)
                    .append(timestamp).append("loc_pic_cache");
            cacheKey = key.toString();
        }
        return cacheKey;
    }
    
    public String getCacheKey()
    {
        return buildCacheKey();
    }
    
    LoadRequest(ImageLoader loader, View view, String url, int defaultDrawableResource,
            ImageView.ScaleType scaleType, int width, int height, long timestamp,
            ImageLoadingListener listener, int cacheMode, int quality)
    {
        this(loader, view, url, defaultDrawableResource);
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
        this.listener = listener;
        this.cacheMode = cacheMode;
        this.quality = quality;
        this.scaleType = scaleType;
    }
    
    public boolean isViewCollected()
    {
        return viewRef.get() == null;
    }
    
    public View getView()
    {
        return viewRef.get();
    }
}
