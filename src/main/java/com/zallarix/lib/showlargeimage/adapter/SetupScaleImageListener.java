/*
 * One-shot layout callback for a local c_2 page: once the view is laid out, it calls
 * setupScaleImage with the bounds already stored on the item, passing the bitmap captured by
 * loadScaleImageAt as the preview, and then unregisters itself.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.a.a.a.c_2;

class SetupScaleImageListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final c_2 scaleView;

    private final ProgressBar progressBar;

    private final ImageInfo item;

    private final String path;

    private final Bitmap bitmap;

    final ScaleImageAlbumAdapter adapter;

    SetupScaleImageListener(ScaleImageAlbumAdapter adapter,
                            c_2 scaleView, ProgressBar progressBar, ImageInfo item,
                            String path, Bitmap bitmap) {
        this.adapter = adapter;
        this.scaleView = scaleView;
        this.progressBar = progressBar;
        this.item = item;
        this.path = path;
        this.bitmap = bitmap;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {

        // isLocal is true with no memory bitmap. A null cached bitmap means the image is tiled
        // from its path with no preview.
        adapter.setupScaleImage(scaleView, progressBar, item,
                path, true, null, bitmap);

        // Removing itself inside the callback limits setup to a single layout pass; otherwise
        // every later layout would call setupScaleImage and set the image again.
        scaleView.getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);
    }
}
