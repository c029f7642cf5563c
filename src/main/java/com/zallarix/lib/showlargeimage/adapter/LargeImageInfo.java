/*
 * Holds the data for one image shown in a large-image viewer: its download key and URL, an
 * optional local path, original and scaled sizes, and download and cache flags. getDisplayUrl uses
 * localPath only when FileChecks reports it as an existing absolute path, and falls back to url
 * otherwise. isAnimated and getLoadUrl are built on top of getDisplayUrl. lastModified is read
 * from filePath on first request and then kept. needsRedownload consults the image loader's disk
 * cache for url only when checkCache is set and useLocalPath is 1.
 */
package com.zallarix.lib.showlargeimage.adapter;

import com.zallarix.lib.cache.FileChecks;
import com.zallarix.lib.core.LibContext;
import com.zallarix.lib.util.FileUtil;

import java.io.File;

/**
 * 大图显示ImageInfo
 *
 */
public class LargeImageInfo implements ImageInfo {
    public String key; //下载时的key
    public String url; //下载时的url
    public String tag; //Tag
    public int width; //原始图片宽度
    public int height; //原始图片高度
    public int scaledWidth; //设定比例的显示宽度
    public int scaledHeight; //设定比例的显示高度
    public int downloadPercent;
    public String filePath; //加载时的实际本地路径
    public String localPath; //获取到的本地路径
    public long lastModified; //文件最后修改时间
    public int sourceType; //来源类型
    public int useLocalPath;  //使用本地路径


    public boolean extremeRatioFlag = false;
    public boolean checkCache = false;

    @Override
    public boolean isPlaceholder() {
        return false;
    }

    @Override
    public boolean isExtremeRatio() {
        // The ratio is taken both ways, so anything over 3 counts, e.g. 900x200 gives 4.5. Float
        // division means a zero scaled side with a non-zero other side gives infinity (true),
        // while both zero gives NaN (false).
        return scaledWidth * 1.0f / scaledHeight > 3 || scaledHeight * 1.0f / scaledWidth > 3;
    }

    @Override
    public boolean isPhotoView() {
        return FileUtil.isPhotoViewSize(width, height);
    }

    @Override
    public boolean isAnimated() {
        return getDisplayUrl().endsWith(".gif");
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getLoadUrl() {
        // With useLocalPath set to 1, localPath is returned as is, without the existence check
        // that getDisplayUrl applies.
        return useLocalPath == 1 ? localPath : getDisplayUrl();
    }

    @Override
    public String getDisplayUrl() {
        return FileChecks.isExistingAbsolutePath(localPath) ? localPath : url;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setScaledWidth(int scaledWidth) {
        this.scaledWidth = scaledWidth;
    }

    @Override
    public void setScaledHeight(int scaledHeight) {
        this.scaledHeight = scaledHeight;
    }

    @Override
    public int getScaledWidth() {
        return scaledWidth;
    }

    @Override
    public int getScaledHeight() {
        return scaledHeight;
    }

    @Override
    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public long getLastModified() {
        // Zero means the time has not been read yet. File.lastModified also returns 0 for a
        // missing file, so a missing file is probed again on every call. filePath must be non-null
        // here, or the File constructor throws.
        if (lastModified == 0) {
            File file = new File(filePath);
            if (file != null && file.exists()) {
                lastModified = file.lastModified();
            }
        }
        return lastModified;
    }

    @Override
    public boolean needsRedownload() {
        boolean need = false;
        // Both flags are required; in every other case the method reports no redownload.
        if (checkCache && useLocalPath == 1) {
            File file = LibContext.getInstance().imageLoader.getDiskCache().get(url);
            if (file == null || !file.exists()) {
                need = true;
            }
        }
        return need;
    }

    @Override
    public void setCheckCache(boolean checkCache) {
        this.checkCache = checkCache;
    }
}
