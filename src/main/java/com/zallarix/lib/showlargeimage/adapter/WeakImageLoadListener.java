package com.zallarix.lib.showlargeimage.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.a.a.a.c_2;
import com.c.a.b.a.b_2;
import com.c.a.b.f_2;
import com.zallarix.lib.app.ImageLoader;
import com.zallarix.lib.log.Logger;

import java.lang.ref.WeakReference;

/**
 * Load callback holding the adapter and views only weakly, so a slow load does not keep a
 * destroyed page alive. The item is held strongly.
 */
class WeakImageLoadListener implements com.c.a.b.f.a_2 {

    private WeakReference<View> viewRef;

    private WeakReference<ScaleImageAlbumAdapter> adapterRef;

    private WeakReference<View> progressRef;

    private WeakReference<View> overlayRef;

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
    public void a(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, b_2 reason) {

        View progressView = progressRef.get();
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        // The overlay is hidden on failure only while the adapter's ready flag is false.
        if (adapterRef.get() != null && !adapterRef.get().ready) {

            if (overlayRef.get() != null) {

                overlayRef.get().setVisibility(View.GONE);

            }

        }
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        View progressView = progressRef.get();
        if (overlayRef.get() != null) {

            overlayRef.get().setVisibility(View.GONE);

        }

        View displayView = viewRef.get();
        ScaleImageAlbumAdapter adapter = adapterRef.get();

        // For a tiled view, the size and path are recovered from the loaded URI and the tiled
        // image is set up. For other views, only the progress bar is hidden.
        if (displayView instanceof c_2) {

            // the loaded key carries "<width>x<height>", the separator and then the image path
            if (imageUri.contains(f_2.a)) {

                int spaceIndex = imageUri.indexOf(f_2.a);
                String path = imageUri.substring(spaceIndex + f_2.a.length());
                String key = imageUri.substring(0, spaceIndex);

                // Example: "4000x3000" becomes a 4000 by 3000 scaled size. Text that is not a
                // number throws NumberFormatException.
                String[] size = key.split("x");
                if (size.length > 1) {

                    item.setScaledWidth(Integer.valueOf(size[0]));
                    item.setScaledHeight(Integer.valueOf(size[1]));

                    Bitmap memoryBitmap = ImageLoader.getInstance().getBitmap(item.getKey());
                    // The loaded bitmap goes in as the memory bitmap with no disk bitmap and
                    // isLocal false, so the tiled source is set by path.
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
    public void b(String imageUri, View view) {

        View progressView = progressRef.get();
        if (progressView != null) {

            progressView.setVisibility(View.GONE);

        }

    }

}
