/*
 * Hides a page's progress view in response to events from the c_2 view that setupScaleImage
 * registers it on, and forwards the three exception callbacks to the adapter's previewListener.
 */
package com.zallarix.lib.showlargeimage.adapter;

import android.view.View;

import com.a.a.a.i;

class ImageEventListener extends i {

    private final View placeholder;

    final ScaleImageAlbumAdapter adapter;

    ImageEventListener(ScaleImageAlbumAdapter adapter,View placeholder) {
        this.adapter = adapter;
        this.placeholder = placeholder;
    }

    @Override
    public void a() {
        super.a();
    }

    /**
     * Hides the placeholder but, unlike the exception callbacks, does not notify previewListener.
     */
    @Override
    public void b() {
        super.b();
        // placeholder is the progress view handed to setupScaleImage, and it can be null when
        // WeakImageLoadListener's reference was already cleared.
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
    }

    @Override
    public void a(Exception e) {
        super.a(e);
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }

        // previewListener is read at event time, so a listener set on the adapter later is still
        // used here.
        if (adapter.previewListener != null) {
            adapter.previewListener.b();
        }

    }

    @Override
    public void b(Exception e) {
        super.b(e);
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }

        if (adapter.previewListener != null) {
            adapter.previewListener.b();
        }

    }

    @Override
    public void c(Exception e) {
        super.c(e);

        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
        if (adapter.previewListener != null) {
            adapter.previewListener.b();
        }
    }
}
