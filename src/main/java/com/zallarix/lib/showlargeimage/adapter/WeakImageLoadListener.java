/*
 * Completion callback for the ImageDisplayHelper loads the adapter starts. It holds the adapter
 * and views weakly, so each callback reads the references and skips whatever has been collected.
 * On success it hides the overlay; for a c_2 page it then finds the downloaded file in the
 * loader's disk cache and hands the file's path and decoded bounds to setupScaleImage, and for
 * other views it just hides the progress view. Failure and cancellation hide the progress view.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.a.a.a.c_2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallarix.lib.core.LibContext;
import com.zallarix.lib.image.ImageLoader;
import com.zallarix.lib.log.Logger;
import com.zallarix.lib.util.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;

class WeakImageLoadListener implements ImageLoadingListener {

    private WeakReference<View> viewRef;

    private WeakReference<ScaleImageAlbumAdapter> adapterRef;

    private WeakReference<View> progressRef;

    private WeakReference<View> overlayRef;

    /**
     * Held strongly; on success its scaled size is overwritten with the cached file's bounds.
     */
    private ImageInfo item;

    public WeakImageLoadListener(ScaleImageAlbumAdapter adapter, View view,
                                 View progress, View overlay, ImageInfo item) {
        super();
        adapterRef = new WeakReference<ScaleImageAlbumAdapter>(adapter);
        viewRef = new WeakReference<View>(view);
        progressRef = new WeakReference<View>(progress);
        overlayRef = new WeakReference<View>(overlay);
        this.item = item;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason reason) {

        View progressView = progressRef.get();
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        // On failure the overlay stays visible once the adapter's ready flag is true.
        if (adapterRef.get() != null && !adapterRef.get().ready) {

            if (overlayRef.get() != null) {

                overlayRef.get().setVisibility(View.GONE);

            }

        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        View progressView = progressRef.get();
        if (overlayRef.get() != null) {

            overlayRef.get().setVisibility(View.GONE);

        }

        View displayView = viewRef.get();
        ScaleImageAlbumAdapter adapter = adapterRef.get();

        // For a tiled view, the path and full size are read from the loaded image's file in the
        // loader's disk cache and the tiled image is set up. For other views, only the progress
        // bar is hidden.
        if (displayView instanceof c_2) {

            // When no cached file exists, or its bounds decode to width 0, nothing is set up and
            // the progress view is left as it is.
            File file = LibContext.getInstance().imageLoader.getDiskCache().get(imageUri);
            if (file != null && file.exists()) {

                String path = file.getAbsolutePath();
                BitmapFactory.Options size = FileUtil.decodeBounds(path);
                if (size.outWidth > 0) {

                    item.setScaledWidth(size.outWidth);
                    item.setScaledHeight(size.outHeight);

                    Bitmap memoryBitmap = ImageLoader.getInstance().getBitmap(item.getKey());
                    // A null diskBitmap sends setupScaleImage down its path-only branch, and the
                    // progress view goes along as the placeholder that ImageEventListener hides.
                    adapter.setupScaleImage((c_2) displayView, progressView, item,
                            path, false, loadedImage, null);

                }
            }

        } else {

            if (progressView != null) {

                progressView.setVisibility(View.GONE);

            }
        }

        if (Logger.isEnabled()) {

            if (loadedImage != null) {
                Logger.log("ScaleImageViewAlbumAdapter",
                        "bitmap size : " + loadedImage.getWidth() + " " + loadedImage.getHeight());

            }

        }

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

        View progressView = progressRef.get();
        if (progressView != null) {

            progressView.setVisibility(View.GONE);

        }

    }

}
