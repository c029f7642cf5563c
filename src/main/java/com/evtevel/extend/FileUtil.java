/*
 * Deletes a file or a whole directory tree, and builds a name for a file from an MD5 hash of its
 * contents.
 */
package com.evtevel.extend;

import java.io.File;


public class FileUtil {
	public static void deleteFile(String path) {
		File f = new File(path);
		deleteRecursively(f);
	}

	/**
	 * Depth-first: the children are removed first, so the directory is empty by the time the final
	 * delete runs.
	 */
	private static void deleteRecursively(File path) {
		if (!path.exists())
			return;

		if (path.isFile()) {
			path.delete();
		} else if (path.isDirectory()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteRecursively(files[i]);
			}
		}

		path.delete();
	}

	/**
	 * Returns null for a missing file. Otherwise the hex MD5 of the file is hashed again with
	 * md5Hex and ".mdya" is appended.
	 */
	public static String hashedFileName(String path) {
		File file = new File(path);
		String md5Str = null;
		if (!file.exists())
			return null;
		md5Str = Md5Utils.fileMd5(file);
		GameLogger.debug("" + md5Str + " tmplength:" + md5Str.length());
		md5Str = Md5Utils.md5Hex(md5Str.getBytes()) + ".mdya";
		return md5Str;
	}
}
