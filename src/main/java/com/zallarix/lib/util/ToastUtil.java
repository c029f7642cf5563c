/*
 * Shows the text as a short toast, with the ImageLoader instance as its context.
 */
package com.zallarix.lib.util;

import android.widget.Toast;

import com.zallarix.lib.image.ImageLoader;

public class ToastUtil {

	public static void showToast(String text) {
		Toast.makeText(ImageLoader.getInstance(), text, Toast.LENGTH_SHORT).show();
	}
}
