package com.zallarix.lib.util;

import android.text.TextUtils;

import java.io.File;

public class ImageUrlUtils {

    static String cacheKeyFormat = "%s_%dx%d";

    public static String toFileUrl(String path, int size) {
        if (path == null) {
            return path;
        }
        if (path.startsWith(File.separator)) {
            return "file://" + path;
        } else {
            return path;
        }
    }

    /**
     * True for null, "" and any path starting with the file separator.
     */
    public static boolean isEmptyOrLocalPath(String path) {
        return TextUtils.isEmpty(path) || path.startsWith(File.separator);
    }

}
