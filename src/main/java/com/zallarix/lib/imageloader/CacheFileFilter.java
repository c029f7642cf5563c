/*
 * Accepts only file names that start with cache_, whatever directory they are in.
 */
package com.zallarix.lib.imageloader;

import java.io.File;
import java.io.FilenameFilter;

class CacheFileFilter implements FilenameFilter
{
    public boolean accept(File dir, String name)
    {
        return name.startsWith("cache_");
    }
}
