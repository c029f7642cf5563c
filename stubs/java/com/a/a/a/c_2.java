/*
 * Stand-in for the modified Subsampling Scale Image View (names as the code imports them): shows
 * a very large or very long image fitted into the view. Instead of decoding tiles it decodes the
 * file once, subsampled to the view's size; a preview bitmap is shown until then.
 */
package com.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class c_2 extends View {

    private a_2 source;
    private Bitmap image;
    private Bitmap preview;
    private i eventListener;
    private l previewListener;
    private boolean previewDrawn;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public c_2(Context context) {
        super(context);
    }

    public void setOnImageEventListener(i listener) {
        eventListener = listener;
    }

    public void setOnPreviewBigmapDrawed(l listener) {
        previewListener = listener;
    }

    /** A local file and a downloaded one are decoded alike here. */
    public void setIsLocalImage(boolean local) {
    }

    public void setImage(a_2 image) {
        a(image, null);
    }

    /** Shows the image, with the preview's bitmap until the image is decoded. */
    public void a(a_2 image, a_2 previewSource) {
        source = image;
        this.image = null;
        preview = previewSource != null ? previewSource.bitmap : null;
        previewDrawn = false;
        if (getWidth() > 0 && getHeight() > 0) {
            decode();
        }
        invalidate();
    }

    /** Back to the whole image fitted into the view. */
    public void a() {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (source != null && image == null && w > 0 && h > 0) {
            decode();
        }
    }

    private void decode() {
        if (source.bitmap != null) {
            image = source.bitmap;
        } else {
            int width = source.width;
            int height = source.height;
            if (width <= 0 || height <= 0) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                decode(bounds);
                width = bounds.outWidth;
                height = bounds.outHeight;
            }
            if (width > 0 && height > 0) {
                // Halved while the halved image is still no smaller than the fitted one.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                float fit = Math.min(getWidth() / (float) width, getHeight() / (float) height);
                while (fit * options.inSampleSize * 2 <= 1) {
                    options.inSampleSize *= 2;
                }
                image = decode(options);
            }
        }
        if (eventListener != null) {
            if (image == null) {
                eventListener.b(new IOException("cannot decode " + source.path));
            } else {
                eventListener.a();
                eventListener.b();
            }
        }
    }

    private Bitmap decode(BitmapFactory.Options options) {
        try {
            InputStream in = new FileInputStream(source.path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap shown = image != null ? image : preview;
        if (shown == null) {
            return;
        }
        float scale = Math.min(getWidth() / (float) shown.getWidth(), getHeight() / (float) shown.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - shown.getWidth() * scale) / 2, (getHeight() - shown.getHeight() * scale) / 2);
        canvas.drawBitmap(shown, matrix, paint);
        if (shown == preview && !previewDrawn) {
            previewDrawn = true;
            if (previewListener != null) {
                previewListener.a();
            }
        }
    }
}
