/*
 * Receives messages that the web page's JavaScript sends through the WVJB bridge and decides where
 * each one goes. A JSONObject whose "func" is "imgview" is handled here: its "imgs" array and
 * "now" index become LargeImageInfo entries, the large-image browser activity is started, and the
 * same message is sent back to the callback. Every other message has its callback stored in
 * BridgeWebViewClient.callbacks under the current callbackId and is forwarded to the engine with
 * that id; the engine's reply comes back later through BridgeWebViewClient.deliverCallback. A
 * BridgeWebViewClient must be constructed first, because its constructor creates the callbacks
 * map.
 */
package com.evtevel.extend;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zallarix.lib.image.ImageLoader;
import com.zallarix.lib.showlargeimage.WVJBWebViewClient.WVJBHandler;
import com.zallarix.lib.showlargeimage.WVJBWebViewClient.WVJBResponseCallback;
import com.zallarix.lib.showlargeimage.demo.BrowserLargeImageActivity;
import com.zallarix.lib.showlargeimage.adapter.DisplayUtils;
import com.zallarix.lib.showlargeimage.adapter.ImageInfo;
import com.zallarix.lib.showlargeimage.adapter.LargeImageActivity;
import com.zallarix.lib.showlargeimage.adapter.LargeImageInfo;
import com.imagelib.cache.util.ImagePathUtils;
import com.zallarix.lib.util.ImageUrlUtils;

import java.util.ArrayList;

import org.evtevel.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BridgeHandler implements WVJBHandler {
	/**
	 * Reused across requests and cleared at the start of each showImages call, so the list given
	 * to the activity holds only the latest request's images.
	 */
	private ArrayList<ImageInfo> images;

	@Override
	public void request(Object data, WVJBResponseCallback callback) {
		Cocos2dxHelper.LogToEngine("js to android: " + data.toString());

		// Set to true before any of "data" is parsed, so a JSONException thrown while reading it
		// still counts the message as consumed: the message is echoed to the callback and is not
		// forwarded.
		boolean bConsumed = false;

		if (data instanceof JSONObject) {
			JSONObject message = (JSONObject) data;
			if (message.has("func")) {
				try {
					if (message.getString("func").equals("imgview")) {
						bConsumed = true;
						JSONObject imageData = message.getJSONObject("data");
						// Index into the original "imgs" array of the image to open first; it is
						// passed unchanged to showImages and from there to the activity.
						int now = imageData.getInt("now");
						String[] imgs = null;
						JSONArray arr = imageData.getJSONArray("imgs");
						imgs = new String[arr.length()];
						for (int ii = 0; ii < arr.length(); ++ii) {
							// Each element is cast to String, so the array must hold only JSON
							// strings.
							imgs[ii] = (String) arr.get(ii);
						}
						// No wrapper view is passed, so the step in showImages that takes a bitmap
						// from an ImageView never runs on this path.
						showImages(imgs, null, now);

						bConsumed = true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Cocos2dxHelper.LogToEngine("Exception-->js to android: " + e.getMessage());
				}
				// The reply to JavaScript is the original request object itself.
				if (bConsumed && callback != null)
					callback.callback(message);
			}
		}

		if (!bConsumed) {
			// The map exists only after a BridgeWebViewClient has been constructed.
			if (BridgeWebViewClient.callbacks != null) {
				// The callback is stored before the data is sent, so that a reply arriving under
				// this id can already be found by DeliverCallbackTask, which also removes it.
				BridgeWebViewClient.callbacks.put(BridgeWebViewClient.callbackId, callback);

				//回调给py, py 回调给java 回调给js
				if (data instanceof Integer) {
					// The second argument tags the payload type: 0 for Integer, 1 for String, 2
					// for JSON object or array. A value of any other type is not sent, but its
					// callback is still stored and the id still advances.
					Cocos2dxHelper.nativeJsSendDataToPython(BridgeWebViewClient.callbackId, 0,
							data.toString());
				} else if (data instanceof String) {
					Cocos2dxHelper.nativeJsSendDataToPython(BridgeWebViewClient.callbackId, 1,
							data.toString());
				} else if (data instanceof JSONObject) {
					Cocos2dxHelper.nativeJsSendDataToPython(BridgeWebViewClient.callbackId, 2,
							data.toString());
				} else if (data instanceof JSONArray) {
					Cocos2dxHelper.nativeJsSendDataToPython(BridgeWebViewClient.callbackId, 2,
							data.toString());
				}

				BridgeWebViewClient.callbackId++; //递增
				// Because the check is >= after the increment, MAX_VALUE itself is never used as
				// an id. For example, MAX_VALUE-1 becomes MAX_VALUE here and is reset to 0.
				if (BridgeWebViewClient.callbackId >= Integer.MAX_VALUE) {
					BridgeWebViewClient.callbackId = 0;
				}
			} else {
				Cocos2dxHelper.LogToEngine("Error\ufffd\ufffdFriendsWebViewClient-->request s_callbacks is null!");
			}
		}

	}

	private void showImages(String[] imgs, View wrapper, int now) {
		if (images == null) {
			images = new ArrayList<ImageInfo>();
		} else {
			images.clear();
		}

		// The 80dp size is part of the cache name built below, so the keys depend on it.
		int width = DisplayUtils.dpToPx(80);
		int height = DisplayUtils.dpToPx(80);

		for (int i = 0; i < imgs.length; i++) {
			// Empty entries are skipped, but i still advances, so sourceType and the now
			// comparison use positions in the original array. For example, with ["", "a"] and
			// now=1, "a" is images[0] but has sourceType 1.
			if (!TextUtils.isEmpty(imgs[i])) {
				LargeImageInfo imageInfo = new LargeImageInfo();
				imageInfo.filePath = imgs[i];
				imageInfo.url = imgs[i];
				imageInfo.sourceType = i;
				images.add(imageInfo);

				// The cache key comes from the URL converted to a file URL, plus the 80dp size; it
				// is stored on the entry as key.
				String fullFileName = ImagePathUtils.buildCacheName(
						ImageUrlUtils.toFileUrl(imgs[i], 0), false, width, height);
				imageInfo.key = fullFileName;

				// Only for the image that opens first: if the cache has no bitmap under the key,
				// one is taken from the wrapper ImageView's BitmapDrawable and cached under the
				// same key. Recycled bitmaps are not cached.
				if (now == i) {
					Bitmap bitmap = ImageLoader.getInstance().getBitmap(fullFileName);
					if (bitmap == null) {
						if (wrapper != null) {
							Drawable drawable = ((ImageView) wrapper).getDrawable();
							if (drawable != null && drawable instanceof BitmapDrawable) {
								bitmap = ((BitmapDrawable) drawable).getBitmap();
							}
							if (bitmap != null && !bitmap.isRecycled()) {
								ImageLoader.getInstance().putBitmap(fullFileName, bitmap);
							}
						}
					}
				}
			}
		}

		LargeImageActivity.start(Cocos2dxHelper.getActivity(), BrowserLargeImageActivity.class, images, now);
	}

}
