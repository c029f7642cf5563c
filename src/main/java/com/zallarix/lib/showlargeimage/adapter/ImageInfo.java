package com.zallarix.lib.showlargeimage.adapter;

import java.io.Serializable;

/**
 * One image of the large-image viewer. The list travels to the viewer in its start intent, so
 * items are Serializable.
 */
public interface ImageInfo extends Serializable {

    boolean isPlaceholder();

    boolean isExtremeRatio();

    /**
     * True when PhotoView shows the image whole; false when the tiled view shows it.
     */
    boolean isPhotoView();

    boolean isAnimated();

    /**
     * The memory-cache key of the image's thumbnail.
     */
    String getKey();

    String getUrl();

    String getLoadUrl();

    String getDisplayUrl();

    /**
     * A width or height of 0 or less counts as unknown in FileUtil.isPhotoViewSize.
     */
    int getWidth();

    int getHeight();

    void setScaledWidth(int scaledWidth);

    void setScaledHeight(int scaledHeight);

    int getScaledWidth();

    int getScaledHeight();

    void setDownloadPercent(int downloadPercent);

    void setTag(String tag);

    String getFilePath();

    long getLastModified();

    /**
     * True while the original image still has to be downloaded.
     */
    boolean needsRedownload();

    void setCheckCache(boolean checkCache);
}
