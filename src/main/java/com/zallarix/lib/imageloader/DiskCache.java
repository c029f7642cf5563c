/*
 * Stores bitmaps as JPEG files at quality 75 in one directory and indexes them in an
 * access-ordered map from cache key to file path, so iteration starts at the least recently used
 * entry. Compound updates synchronize on that map, and an entry count and byte total are kept
 * beside it so that put can evict old files once either limit is passed. get and contains adopt a
 * file already on disk whose key is missing from the index, so files outlive the in-memory index.
 */
package com.zallarix.lib.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zallarix.lib.util.FileNames;
import com.zallarix.lib.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskCache
{
    private final File directory;
    private final int maxCount                             = 1000;
    private long maxSize                                   = 100 * 1024 * 1024;
    private Bitmap.CompressFormat compressFormat           = Bitmap.CompressFormat.JPEG;
    private int quality                                    = 75;
    private final int bufferSize                           = 40 * 1024;
    private int count                                      = 0;
    private int totalSize                                  = 0;
    private static final FilenameFilter CACHE_FILTER       = new CacheFileFilter();
    /**
     * Access order (third constructor argument true) means each get moves its key to the end of
     * the map, which trimToLimit relies on.
     */
    public final Map<String, String> entries               = Collections
            .synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
    
    private DiskCache(File directory, long maxSize)
    {
        this.directory = directory;
        this.maxSize = maxSize;
    }
    
    public static DiskCache create(Context context, File dir, long maxSize)
    {
        // mkdir creates only the last directory level; null is returned for any path that ends up
        // missing, not a directory or not writable.
        if (!dir.exists())
            dir.mkdir();
        if (dir.isDirectory() && dir.canWrite())
        {
            return new DiskCache(dir, maxSize);
        }
        return null;
    }
    
    public void put(String key, Bitmap bitmap)
    {
        synchronized (entries)
        {
            String file = entries.get(key);
            // A key that is already indexed is not rewritten, so a changed bitmap needs a new key.
            if (file == null)
            {
                try
                {
                    String name = buildPath(directory, key);
                    if (writeBitmap(bitmap, name))
                    {
                        putEntry(key, name);
                        trimToLimit();
                    }
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private void putEntry(String key, String path)
    {
        entries.put(key, path);
        count = entries.size();
        // totalSize grows by the compressed file's length on disk, not by the bitmap's size in
        // memory.
        totalSize += new File(path).length();
    }
    
    private void trimToLimit()
    {
        int i = 0;
        // At most four least recently used entries are removed per call, so a cache far over its
        // limits shrinks across several puts; with 1001 entries, one is removed and the loop
        // stops.
        while (i < 4)
        {
            if (count > maxCount || totalSize > maxSize)
            {
                Iterator<Map.Entry<String, String>> it = entries.entrySet()
                        .iterator();
                // The iterator's first entry is the least recently accessed one.
                Map.Entry<String, String> entry = it.next();
                File file = new File(entry.getValue());
                long fileSize = file.length();
                entries.remove(entry.getKey());
                file.delete();
                count = entries.size();
                totalSize -= fileSize;
            }
            else
            {
                break;
            }
            i++;
        }
    }
    
    public Bitmap get(String key)
    {
        synchronized (entries)
        {
            Bitmap bitmap = null;
            try
            {
                String filePath = entries.get(key);
                if (filePath != null)
                {
                    return FileUtil.decodeFile(filePath);
                }
                else
                {
                    filePath = buildPath(directory, key);
                    File file = new File(filePath);
                    if (file != null && file.exists())
                    {
                        putEntry(key, filePath);
                        return FileUtil.decodeFile(filePath);
                    }
                    else
                    {
                        return null;
                    }
                }
            }
            catch (OutOfMemoryError e)
            {
                // Running out of memory while decoding yields null after a garbage-collection
                // request, instead of propagating the error.
                e.printStackTrace();
                // force the GC
                Runtime.getRuntime().gc();
            }
            return bitmap;
        }
    }
    
    public boolean contains(String key)
    {
        boolean flag = true;
        // containsKey does not change access order; only a file found on disk is added to the
        // index, under the map's lock as the other callers of putEntry hold it.
        if (!entries.containsKey(key))
        {
            String file = buildPath(directory, key);
            if (TextUtils.isEmpty(file))
            {
                flag = false;
            }
            else
            {
                File imgFile = new File(file);
                if (imgFile == null || !imgFile.exists())
                {
                    flag = false;
                }
                else
                {
                    synchronized (entries)
                    {
                        putEntry(key, file);
                    }
                }
            }
        }
        return flag;
    }
    
    /**
     * For example, a key "/sdcard/a.jpg200100123loc_pic_cache" becomes the MD5 of the whole key
     * appended to dir, so keys from different folders map to different files.
     * Returns null when the key has no separator.
     */
    public static String buildPath(File dir, String key)
    {
        int start = key.lastIndexOf(File.separator);
        if (start != -1)
        {
            key = File.separator + FileNames.fromUrl(key);
            key = "" + dir.getAbsolutePath() + key;
        }
        else
        {
            key = null;
        }
        return key;
    }
    
    private boolean writeBitmap(Bitmap bitmap, String file)
            throws IOException
    {
        boolean flag = false;
        
        BufferedOutputStream bos = null;
        try
        {
            bos = new BufferedOutputStream(new FileOutputStream(file),
                    bufferSize);
            // The result is whether compress succeeded; the stream is flushed and closed either
            // way, and IO errors still propagate to put.
            flag = bitmap.compress(compressFormat, quality, bos);
        }
        finally
        {
            if (bos != null)
            {
                bos.flush();
                bos.close();
            }
        }
        return flag;
    }
    
}
