/*
 * Reports free bytes on external storage as available blocks times block size, returning 0 when
 * StatFs throws a RuntimeException.
 */
package com.zallarix.lib.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    public static long getAvailableStorage(){
        long freeSize = 0L;
        String path = Environment.getExternalStorageDirectory().toString();
        StatFs fs = null;
        try {
            fs = new StatFs(path);
            long count = fs.getAvailableBlocks();
            long size = fs.getBlockSize();

            // Both factors are long, so large volumes do not overflow, e.g. 1,000,000 blocks ×
            // 4096 bytes gives 4,096,000,000.
            freeSize = count * size;
            return freeSize;
        } catch (RuntimeException e) {
        }
        return freeSize;
    }

}
