package com.evtevel.extend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;

import org.evtevel.lib.Cocos2dxActivity;

/**
 * File chooser for a page's "android-file;<upload url>" alert: the picked file is posted to the upload
 * url and the server's answer goes back to the page through UPfinish.
 */
public class ActivityResultHandler {
	/**
	 * The activity keeps this object so its result for REQUEST_CODE_FILECHOOSER can be passed on
	 * to onActivityResult.
	 */
	final Activity context;
	final WebView webView;
	String url;
	Uri uri;
	UploadThread uploadThread;
	final JsFinishHandler handler = new JsFinishHandler(this);

	public ActivityResultHandler(Activity context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	/**
	 * The url is remembered only until the picker answers, so a second call before then replaces
	 * the first url.
	 */
	public void chooseFile(String url) {
		this.url = url;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		context.startActivityForResult(Intent.createChooser(intent, null),
				Cocos2dxActivity.REQUEST_CODE_FILECHOOSER);
	}

	public void onActivityResult(int resultCode, Intent data) {
		// A cancelled pick or a result without data counts as no file picked.
		uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
		if (uri == null) {
			// No file picked: the page is answered with nothing.
			handler.sendMessage(Message.obtain(handler, 0, ""));
			return;
		}
		// A file uri is read by its path, any other through the content resolver.
		uploadThread = new UploadThread(this, "file".equals(uri.getScheme()) ? uri.getPath() : "");
		uploadThread.start();
	}
}
