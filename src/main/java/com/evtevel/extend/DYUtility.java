package com.evtevel.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.zallarix.m2kd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.evtevel.lib.Cocos2dxHelper;

/**
 * Static helpers shared by the engine bridge, the browsers, the downloads and the plugins: files,
 * zip, images, network, reflection and small UI pieces.
 */
public class DYUtility {

	/**
	 * Calls a method by name so that methods missing from the running SDK are skipped. Returns its
	 * result, or null when the method is missing or the call fails.
	 */
	public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		// getMethod finds public methods only, inherited ones included. An exception thrown by the
		// method itself also gives null, the same as a missing method.
		try {
			Method method = target.getClass().getMethod(methodName, parameterTypes);
			return method.invoke(target, args);
		} catch (Exception e) {
			return null;
		}
	}

	public static int dpToPx(Context context, float dp) {
		// Rounds to the nearest pixel. At density 1.5, 10 dp gives 15 and 3 dp gives 4.5 + 0.5, so
		// 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Extracts every entry of the zip under folderPath. Existing files are replaced only with
	 * overwrite. With notifyEngine the progress (0 to 1) and the result go to the engine on the GL
	 * thread. The zip is deleted after a successful extract when deleteZip is set.
	 */
	public static boolean unzipFile(String zipPath, String folderPath, boolean deleteZip, boolean overwrite,
			boolean notifyEngine) {
		boolean success = true;
		String info = folderPath;
		ZipFile zip = null;
		try {
			File dir = new File(folderPath);
			dir.mkdirs();
			zip = new ZipFile(zipPath);
			// total is 0 only for an empty zip, where the loop never runs, so the progress
			// division never divides by zero.
			int total = zip.size();
			int done = 0;
			int lastPercent = -1;
			byte[] buffer = new byte[65536];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else if (overwrite || !out.exists()) {
					// Parents are made because an entry may come before its directory entry, or
					// without one.
					out.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					OutputStream os = new FileOutputStream(out);
					int len;
					while ((len = in.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.close();
					in.close();
				}
				// Entries that are kept rather than replaced count too, so the progress still
				// reaches 1.
				done++;
				// Reported once per whole percent so a large zip does not flood the GL thread.
				if (notifyEngine && done * 100 / total != lastPercent) {
					// With 250 entries, done 1 gives 0 and is reported because lastPercent starts
					// at -1. Done 2 gives 0 again and is skipped, and done 3 gives 1.
					lastPercent = done * 100 / total;
					// The value is copied into a final local because the runnable runs later on
					// the GL thread.
					final float progress = (float) done / total;
					Cocos2dxHelper.runOnGLThread(new Runnable() {
						public void run() {
							Cocos2dxHelper.nativeUnzipProgressCallback(progress);
						}
					});
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
			info = e.toString();
		} finally {
			try {
				if (zip != null)
					zip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The zip is deleted only after a run without an IOException, so after a failure it stays.
		if (success && deleteZip) {
			new File(zipPath).delete();
		}
		// The finish callback is queued after the last progress one. info is the folder on success
		// and the exception text on failure.
		if (notifyEngine) {
			final boolean result = success;
			final String resultInfo = info;
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				public void run() {
					Cocos2dxHelper.nativeUnzipFinishCallback(result, resultInfo);
				}
			});
		}
		return success;
	}

	/**
	 * The whole file as UTF-8 text; "" when it is missing or unreadable.
	 */
	public static String readFileToString(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Replaces the file's content with the text in UTF-8.
	 */
	public static boolean writeStringToFile(String path, String content) {
		try {
			// Creates or truncates the file. The parent directory must already exist.
			OutputStream out = new FileOutputStream(path);
			out.write(content.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// With no active network this is null, which is reported as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * HttpUtil.request on a new thread; the listener is called on that thread.
	 */
	public static void runAsync(final String url, final String params, final String method, final int timeoutSecond,
			final ResultListener listener) {
		// Each call starts a new thread. The listener gets exactly one of onError or onSuccess,
		// never on the main thread, so UI work must be posted.
		new Thread() {
			public void run() {
				String result;
				try {
					result = HttpUtil.request(url, params, method, timeoutSecond);
				} catch (Exception e) {
					listener.onError(e);
					return;
				}
				listener.onSuccess(result);
			}
		}.start();
	}

	public static ProgressDialog showProgressDialog(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The quality of 100 is ignored for PNG, which is lossless. With recycle set, the bitmap
		// must not be used afterwards.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * True when the storage the resources go to has at least size bytes free; otherwise the user
	 * is told in a dialog.
	 */
	public static boolean checkStorageSpace(final Activity activity, int size) {
		if (Cocos2dxHelper.getFreeSpaceInKB() >= size) {
			return true;
		}
		// The dialog is posted to the UI thread, so this may be called from any thread. False is
		// returned before the dialog shows.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(R.string.error_msg_title).setMessage(R.string.msg_no_space)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
		return false;
	}

	/**
	 * Runs chmod with the mode, e.g. "777", on the path and waits for it.
	 */
	public static void changeFileMode(String mode, String path) {
		try {
			// The arguments go as an array, so a path with spaces stays one argument. waitFor
			// makes the change finish before this returns, and chmod's exit code is not checked.
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The image file decoded, or null when the path is empty or not a readable image.
	 */
	public static Bitmap loadBitmap(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Package names of the installed apps joined with ";", e.g. "a;b;c".
	 */
	public static String getInstalledAppsInfo(Context context) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		StringBuilder sb = new StringBuilder();
		for (PackageInfo info : packages) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(info.packageName);
		}
		return sb.toString();
	}

	/**
	 * Scales the image to width x height (with keepRatio, to the largest size inside it) and saves
	 * it to savePath, as PNG when the path contains "png", else as JPEG. False without a size or a
	 * save path, or when the image cannot be read or written.
	 */
	public static boolean scaleImageFile(String path, float width, float height, boolean keepRatio, String savePath) {
		if (width <= 0 || height <= 0 || savePath == null || savePath.length() == 0) {
			return false;
		}
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null) {
			return false;
		}
		int scaledWidth = (int) width;
		int scaledHeight = (int) height;
		if (keepRatio) {
			// A 400x200 image into 100x100 gives scale min(0.25, 0.5) = 0.25, so the result is
			// 100x50.
			float scale = Math.min(width / src.getWidth(), height / src.getHeight());
			// The size is at least 1 pixel because createScaledBitmap rejects 0.
			scaledWidth = Math.max(1, Math.round(src.getWidth() * scale));
			scaledHeight = Math.max(1, Math.round(src.getHeight() * scale));
		}
		Bitmap dst = Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
		try {
			return writeBitmap(dst, savePath);
		} finally {
			// createScaledBitmap may return src itself when the size is unchanged, so it is
			// recycled only once.
			if (dst != src) {
				dst.recycle();
			}
			src.recycle();
		}
	}

	/**
	 * Saves a copy halved as often as needed to fit the screen's longer side. False when the image
	 * already fits (nothing written) or cannot be read or written.
	 */
	public static boolean shrinkImageFile(String path, String savePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the size is read here, no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing file or one that is not an image leaves no size.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		int maxSide = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
				Resources.getSystem().getDisplayMetrics().heightPixels);
		int sampleSize = 1;
		// A 4000x3000 image on a 1920-pixel screen: 4000/2 = 2000 is still over 1920, 4000/4 =
		// 1000 fits, so sampleSize is 4.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
			sampleSize *= 2;
		}
		// The image already fits, so nothing is written and the caller keeps the original.
		if (sampleSize == 1) {
			return false;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return false;
		}
		try {
			return writeBitmap(bitmap, savePath);
		} finally {
			bitmap.recycle();
		}
	}

	/** PNG where the path names png, JPEG otherwise; false when the file cannot be written. */
	private static boolean writeBitmap(Bitmap bitmap, String savePath) {
		try {
			OutputStream out = new FileOutputStream(savePath);
			// This checks contains, not the extension, so any "png" anywhere in the path picks
			// PNG.
			bitmap.compress(savePath.contains("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * From API 26 a notification without a channel is not shown: makes the channel (named after the
	 * app) and puts the builder on it.
	 */
	public static void setNotificationChannel(Context context, NotificationManager manager,
			Notification.Builder builder, String channelId, int importance) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel with an existing id again does not change its importance.
			manager.createNotificationChannel(new NotificationChannel(channelId,
					context.getString(R.string.app_name), importance));
			builder.setChannelId(channelId);
		}
	}

	public static boolean copyFile(String srcPath, String dstPath) {
		try {
			InputStream in = new FileInputStream(srcPath);
			// Overwrites dstPath. Its parent directory must exist.
			OutputStream out = new FileOutputStream(dstPath);
			byte[] buffer = new byte[65536];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The file path behind a file, media or document uri (API 19+ picker results), or null when
	 * none can be found.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Uri contentUri = uri;
		String selection = null;
		String[] selectionArgs = null;
		Cursor cursor = null;
		try {
			if (DocumentsContract.isDocumentUri(context, uri)) {
				// The document id is "<type>:<id>", e.g. "image:42", "primary:DCIM/a.jpg" or a plain id.
				String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
				String authority = uri.getAuthority();
				// Only the primary volume maps to a path, and other volumes give null.
				if ("com.android.externalstorage.documents".equals(authority)) {
					return split.length > 1 && "primary".equalsIgnoreCase(split[0])
							? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
				} else if ("com.android.providers.downloads.documents".equals(authority)) {
					// "raw:" ids already carry the file path.
					if ("raw".equals(split[0]) && split.length > 1) {
						return split[1];
					}
					// Otherwise the last part must be a number. Anything else throws and ends in
					// null.
					contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(split[split.length - 1]));
				} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
					// Types other than image, video or audio fall back to the files table.
					contentUri = MediaStore.Files.getContentUri("external");
					if ("image".equals(split[0])) {
						contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					} else if ("video".equals(split[0])) {
						contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					} else if ("audio".equals(split[0])) {
						contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					}
					selection = "_id=?";
					selectionArgs = new String[] { split[1] };
				}
			}
			// For a plain content uri the _data column is read from the uri itself, with no
			// selection.
			cursor = context.getContentResolver().query(contentUri, new String[] { "_data" }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// A provider without a _data column throws here, which also ends in null.
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
