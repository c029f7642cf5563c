/*
 * Concrete loader that runs each LoadRequest as a DecodeTask on a fixed thread pool and delivers
 * the results through a ResultHandler. It is a process-wide singleton that must first be obtained
 * on the main thread, and submitted futures are remembered per Context of the requesting view.
 */
package com.zallarix.lib.imageloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zallarix.lib.cache.CacheDirs;
import com.zallarix.lib.memory.MemoryCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DefaultImageLoader extends ImageLoader
{
    Handler handler;
    /**
     * Weak keys let a Context's entry disappear once the Context is collected, and futures are
     * held weakly so that finished ones can be collected too.
     */
    private final Map<Context, List<WeakReference<Future<?>>>> contextRequests = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
    private ExecutorService executor;
    
    private DefaultImageLoader(Context context)
    {
        // The handler is created on the calling thread, which getInstance has checked is the main
        // thread, so results are handled there.
        handler = new ResultHandler(this);
        // A 20 MiB disk cache in the local picture cache directory; create returns null when that
        // directory is not writable, and DecodeTask checks for that.
        diskCache = DiskCache.create(context,
                new File(CacheDirs.getLocalPicCacheDir()),
                20 * 1024 * 1024);
    }
    
    public static DefaultImageLoader getInstance(Context context)
    {
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            throw new RuntimeException(
                    "Cannot instantiate outside UI thread.");
        }
        if (instance == null)
            instance = new DefaultImageLoader(context.getApplicationContext());
        return (DefaultImageLoader) instance;
    }
    
    @Override
    public void submitTask(final LoadRequest request)
    {
        ensureExecutor();
        trackFuture(request, executor.submit(new DecodeTask(this, request)));
    }
    
    private void trackFuture(LoadRequest request, Future<?> future)
    {
        Context context = null;
        if (request.viewRef.get() != null)
        {
            context = request.viewRef.get().getContext();
        }
        if (context != null)
        {
            List<WeakReference<Future<?>>> list = contextRequests.get(context);
            if (list == null)
            {
                list = new LinkedList<WeakReference<Future<?>>>();
                contextRequests.put(context, list);
            }
            list.add(new WeakReference<Future<?>>(future));
        }
    }
    
    private void ensureExecutor()
    {
        if (executor == null || executor.isShutdown())
        {
            int threadCount = MemoryCache.getCoreCount();
            if (threadCount < 5)
            {
                threadCount = 5;
            }
            else
            {
                // At least five threads, otherwise one and a half times the core count: 4 cores
                // give 5 threads and 8 cores give 12.
                threadCount = threadCount / 2 + threadCount;
            }
            executor = Executors.newFixedThreadPool(threadCount);
        }
    }
    
}
