/*
 * Customizes the large-image viewer screen. loadImage fills smoothImageView with the best bitmap
 * already in memory. If none is found, it falls back to a bundled asset that is loaded once,
 * reused across calls and recycled in onDestroy. The action dialog shows two labels, and
 * onDialogItemSelected picks the action by comparing the tapped row's text with menuItems, so both
 * label lists must stay identical.
 */
package com.zallarix.lib.showlargeimage.demo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallarix.lib.image.ImageLoader;
import com.zallarix.lib.showlargeimage.adapter.DisplayUtils;
import com.zallarix.lib.showlargeimage.adapter.ImageInfo;
import com.zallarix.lib.showlargeimage.adapter.LargeImageActivity;
import com.zallarix.lib.showlargeimage.util.ImageUtils;
import com.zallarix.lib.util.FileUtil;
import com.zallarix.lib.util.ToastUtil;

public class BrowserLargeImageActivity extends LargeImageActivity {

    private Bitmap defaultBitmap;
    /**
     * Compared by text against the clicked dialog row, so these must match the strings returned by
     * buildDialogItems.
     */
    private String[] menuItems = new String[]{
            "保存到手机",
            "举报"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Picks the first usable bitmap in order: cached full-screen thumbnail, then the thumbnail
     * cached under the item's key, then the bundled default image; a null info goes straight to
     * the default.
     */
    @Override
    protected void loadImage(ImageInfo imageInfo) {
        if (null == imageInfo) {
            smoothImageView.setImageBitmap(getDefaultBitmap());
            return;
        }

        // Normalized form of the URL, which the thumbnail key below is built from.
        String imageUrl = ImageUtils.normalizeUrl(imageInfo.getUrl(), 1);
        Bitmap smallBitmap = null;
        if (smallBitmap == null || smallBitmap.isRecycled()) {// cache load
        	  // The key includes the screen's short and long sides, so it finds a thumbnail cached
        	  // for this display size.
        	  String url = ImageUtils.buildThumbnailKey(imageUrl, true,
        			  DisplayUtils.getShortSide(),
        			  DisplayUtils.getLongSide());
        	smallBitmap = ImageLoader.getInstance().getBitmap(url);
        }

        if ((smallBitmap == null || smallBitmap.isRecycled())
                && imageInfo.getKey() != null) {
        	smallBitmap = ImageLoader.getInstance().getBitmap(imageInfo.getKey());
        }

        if (smallBitmap == null || smallBitmap.isRecycled()) {
            smallBitmap = getDefaultBitmap();
        }

        smoothImageView.setImageBitmap(smallBitmap);
    }

    /**
     * Loads the asset on the first call only; later calls return the same instance until onDestroy
     * recycles it.
     */
    protected Bitmap getDefaultBitmap() {
        if(defaultBitmap==null){
            defaultBitmap = FileUtil.getAssetBitmap(this, "showlargeimg_resource_cannotdelete/default_img.png");
        }
        return defaultBitmap;
    }



    @Override
    protected boolean isExtraActionAllowed() {
        return true;
    }

    @Override
    protected String[] buildDialogItems(ImageInfo imageInfo) {
        return new String[]{
                "保存到手机",
                "举报"
        };
    }

    @Override
    protected void onDialogItemSelected(ImageInfo imageInfo, AdapterView<?> parent, View view, int position, long id) {
        // The row is read as a TextView, so the dialog rows must be TextViews or this cast throws.
        String itemText = ((TextView) view).getText().toString();
        if (itemText.equals(menuItems[0])) {
            String savePath = FileUtil.saveImage(this, imageInfo);
            // saveImage returns the saved path; null or empty means the save failed.
            if (TextUtils.isEmpty(savePath)) {
                ToastUtil.showToast("保存失败");
            } else {
                ToastUtil.showToast("已成功保存到" + savePath);
            }
        } else if (itemText.equals(menuItems[1])) {
            report(imageInfo);
        }
    }

    private void report(ImageInfo imageInfo) {
    }

    @Override
    protected void onDestroy() {
        // Frees the cached default bitmap, which exists only if loadImage or another caller ever
        // asked for it.
        if(defaultBitmap!=null) defaultBitmap.recycle();
        super.onDestroy();
    }
}
