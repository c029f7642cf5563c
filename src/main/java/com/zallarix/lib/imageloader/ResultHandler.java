/*
 * Applies decoded bitmaps on the thread whose looper this handler was created on. For message 2 it
 * shows the bitmap only if the view is still alive and its tag still equals the request's URL,
 * then removes the view's key and reports completion. When the tag differs, it reports
 * cancellation instead.
 */
package com.zallarix.lib.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
class ResultHandler extends Handler
{
    /**
     * Weak so that the handler does not keep the loader reachable; if the loader has been
     * collected, the view key is simply left in place.
     */
    private WeakReference<DefaultImageLoader> loaderRef;
    
    public ResultHandler(DefaultImageLoader loader)
    {
        loaderRef = new WeakReference<DefaultImageLoader>(loader);
    }
    
    @Override
    public void handleMessage(Message message)
    {
        if (message == null)
        {
            return;
        }
        switch (message.what)
        {
            // decoded bitmap ready to be shown
            case 2:
                LoadRequest request = (LoadRequest) message.obj;
                if (request.viewRef.get() != null)
                {
                    Bitmap bitmap = request.bitmap;
                    // Matching is by URL, not by cache key, so a result for the same URL at
                    // another size is still shown.
                    if (request.viewRef.get() != null
                            && request.url.equals(request.getView()
                                    .getTag()))
                    {
                        // A null or recycled bitmap with a matching tag produces no callback at
                        // all.
                        if (bitmap != null && !bitmap.isRecycled())
                        {
                            View view = request.getView();
                            if (view instanceof ImageView)
                            {
                                ((ImageView) view)
                                        .setScaleType(request.scaleType);
                                ((ImageView) view).setImageBitmap(bitmap);
                            }
                            else if (view instanceof ImageAware)
                            {
                                ((ImageAware) view).setImageBitmap(bitmap);
                            }
                            if (loaderRef.get() != null)
                            {
                                // Removing the key makes any still-queued task with the same view
                                // and key see isKeyChanged as true and skip.
                                loaderRef.get().removeViewKey(request);
                            }
                            
                            if (request.listener != null)
                            {
                                request.listener.onLoadingComplete(
                                        request.url, request.getView(), bitmap);
                                
                            }
                        }
                    }
                    else
                    {
                        // When the view now shows another URL, the listener's cancel callback is
                        // called instead.
                        if (request.listener != null)
                            request.listener.onLoadingCancelled(request.url, request.getView());
                    }
                }
                break;
            default:
                break;
        }
    }
}
