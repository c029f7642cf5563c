package com.zallarix.lib.cache;

import java.io.File;

public final class FileChecks {
	/**
	 * return true 的条件：<br>
	 * <li>path != null && path.startsWith(File.separator)</li><br>
	 * <li>new File(path).exists() 返回true</li><br>
	 */
	public static boolean isExistingAbsolutePath(String path) {
		// Only paths starting with the separator qualify, so a relative path returns false even if
		// that file exists.
		if (path != null && path.startsWith(File.separator)) {
			File file = new File(path);
			if (file != null && file.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是本地文件路径
	 */
	public static boolean isLocalPath(String path) {
		if (path == null) {
			return false;
		}
		if (path.startsWith(File.separator) || path.startsWith("file://")) {
			return true;
		}
		return false;
	}
}
