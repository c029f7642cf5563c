/*
 * Background job that produces the bitmap for one LoadRequest and hands it to the UI thread. It
 * drops the request if the view is gone or now wants another key. Otherwise, under the URL's
 * shared lock, it tries the disk cache before decoding the file, stores the result in the memory
 * and disk caches, and posts message 2 to the loader's handler.
 */
package com.zallarix.lib.imageloader;

import android.graphics.Bitmap;
import android.os.Message;

import com.zallarix.lib.memory.MemoryCache;
import com.zallarix.lib.util.FileUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

class DecodeTask implements Runnable
{
    /**
     * Held weakly so that a queued task does not keep the loader reachable; if the loader has been
     * collected, the task does nothing.
     */
    private WeakReference<DefaultImageLoader> loaderRef;
    
    public DecodeTask(DefaultImageLoader loader, LoadRequest request)
    {
        this.request = request;
        this.loaderRef = new WeakReference<DefaultImageLoader>(loader);
    }
    
    @Override
    public void run()
    {
        DefaultImageLoader loader = loaderRef.get();
        if (loader != null)
        {
            if (!loader.waitIfLoading(request) && !loader.isCancelled(request))
            {
                ReentrantLock urlLock = request.urlLock;
                urlLock.isLocked();
                // Tasks for the same URL run one at a time, so a second request finds the first
                // one's result on disk instead of decoding the file again.
                urlLock.lock();
                try
                {
                    Bitmap bmp = null;
                    if (loader.diskCache != null && loader.diskCache.contains(request.getCacheKey()))
                        bmp = loader.diskCache.get(request.getCacheKey());
                    if (bmp == null)
                    {
                        bmp = FileUtil.loadBitmap(request.url,
                                request.width, request.height, request.quality,
                                request.listener, request.cacheMode, null, false);
                    }
                
                    if (bmp != null && !bmp.isRecycled())
                    {
                        // Only cache mode 0 fills the memory cache, under the request's own key.
                        if (request.cacheMode == 0)
                            MemoryCache.getInstance().put(
                                    request.buildCacheKey(), bmp);
                        if (loader.diskCache != null && !loader.diskCache.contains(request.getCacheKey()))
                        {
                            loader.diskCache.put(request.getCacheKey(), bmp);
                        }
                    }
                
                    if (loader.handler != null)
                    {
                        // The message is sent even when decoding failed; the handler then ignores
                        // the null bitmap.
                        request.bitmap = bmp;
                        // message 2 shows the decoded bitmap on the UI thread
                        Message message = loader.handler.obtainMessage(2,
                                request);
                        message.arg2 = request.cacheMode;
                        loader.handler.sendMessage(message);
                    }
                }
                finally
                {
                    urlLock.unlock();
                }
            }
        }
    }
    
    private LoadRequest request;
}
