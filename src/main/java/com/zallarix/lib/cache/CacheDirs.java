/*
 * Resolves the app's cache folders under one root path and creates them on demand. The root starts
 * as a default folder on external storage; init replaces it with rootDirName under external
 * storage when that is mounted, otherwise under the app's internal files directory, and then
 * creates it. Each getter empties the one shared static builder, appends root, separator, a fixed
 * subfolder name and a trailing separator, creates that folder if absent, and returns the path.
 * Call init before the getters so they use the chosen root rather than the default.
 */
package com.zallarix.lib.cache;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class CacheDirs {
	/**
	 * Shared by every path method; resetBuilder must empty it before each use, or the previous
	 * path would end up as a prefix of the new one.
	 */
	private static StringBuilder pathBuilder;
	/**
	 * Default root, computed once at class load and used until init runs.
	 */
	private static String rootDir = Environment.getExternalStorageDirectory().toString() + "/acmeapp";

	public static void init(Application app, String rootDirName) {
		resetBuilder();

		// External storage is preferred; internal app storage is the fallback, so a path is still
		// produced when no card is mounted.
		if (isExternalMounted()) {
			rootDir = pathBuilder.append(Environment.getExternalStorageDirectory().toString()).append(File.separator).append(rootDirName).toString();
		} else {
			rootDir = pathBuilder.append(app.getApplicationContext().getFilesDir().toString()).append(File.separator).append(rootDirName).toString();
		}
		ensureRootDir();
	}

	public static String getLocalPicCacheDir() {
		resetBuilder();
		// The trailing separator lets callers append a file name directly, as in root +
		// "/local_pic_cache/" + name.
		String cacheDir = pathBuilder.append(getRootDir()).append(File.separator).append("local_pic_cache").append(File.separator).toString();
		ensureDir(cacheDir);
		return cacheDir;
	}

	public static String getPicCacheDir() {
		resetBuilder();
		String picCacheDir = pathBuilder.append(getRootDir()).append(File.separator).append("pic_cache").append(File.separator).toString();
		ensureDir(picCacheDir);
		return picCacheDir;
	}

	public static String getSavedImageDir() {
		resetBuilder();
		String savedImageDir = pathBuilder.append(getRootDir()).append(File.separator).append("saved_image").append(File.separator).toString();
		ensureDir(savedImageDir);
		return savedImageDir;
	}

	public static String getAudioDir() {
		resetBuilder();
		String audioDir = pathBuilder.append(getRootDir()).append(File.separator).append("audio").append(File.separator).toString();
		ensureDir(audioDir);
		return audioDir;
	}

	public static String getFaceDir() {
		resetBuilder();
		String faceDir = pathBuilder.append(getRootDir()).append(File.separator).append("face").append(File.separator).toString();
		ensureDir(faceDir);
		return faceDir;
	}

	public static String getDownloadDir() {
		resetBuilder();
		String downloadDir = pathBuilder.append(getRootDir()).append(File.separator).append("download").append(File.separator).toString();
		ensureDir(downloadDir);
		return downloadDir;
	}

	public static String getGifDir() {
		resetBuilder();
		String gifDir = pathBuilder.append(getRootDir()).append(File.separator).append("gif").append(File.separator).toString();
		ensureDir(gifDir);
		return gifDir;
	}

	/**
	 * Creates the builder on the first call; later calls delete every character so the next append
	 * starts at length 0.
	 */
	private static StringBuilder resetBuilder() {
		if (pathBuilder == null) {
			pathBuilder = new StringBuilder();
		} else {
			pathBuilder.delete(0, pathBuilder.length());
		}
		return pathBuilder;
	}

	private static void ensureRootDir() {
		File rootDirFile = new File(getRootDir());
		if (!rootDirFile.exists()) {
			// mkdirs also creates any missing parent folders.
			rootDirFile.mkdirs();
		}
	}

	private static void ensureDir(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private static String getRootDir() {
		return rootDir;
	}

	private static boolean isExternalMounted() {
		// Only the read-write mounted state counts; a read-only mount falls back to internal
		// storage.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
