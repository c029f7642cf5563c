package com.evtevel.extend;

import java.io.File;

/**
 * The file one CCHttpClient.uploadResumable call sends: its path, and the directory that holds the
 * "<name>.tmp" resume record. The three numbers are kept as the caller passes them.
 */
public class UploadInfo
{
    /**
     * These are carried unchanged, and this class never reads them.
     */
    public final int arg1;
    public final int arg2;
    public final int arg3;
    private final String path;
    private final String dir;

    public UploadInfo(int arg1, int arg2, int arg3, String path, String dir)
    {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        // path and dir are not checked. A null path makes getName throw.
        this.path = path;
        this.dir = dir;
    }

    public String getPath()
    {
        return path;
    }

    public String getDir()
    {
        return dir;
    }

    /**
     * The last part of the path, e.g. "/a/b/voice.amr" gives "voice.amr".
     */
    public String getName()
    {
        // This name, with ".tmp" added in dir, names the resume record.
        return new File(path).getName();
    }
}
