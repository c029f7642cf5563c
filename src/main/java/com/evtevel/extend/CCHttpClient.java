/*
 * Uploads a local file to an HTTP endpoint as a series of multipart POSTs, one per byte range, and
 * downloads a URL into a file. uploadResumable builds a fixed multipart header and footer once and
 * signs the URL with an MD5 of the URL plus the file length. It then reads each range into a
 * buffer between that header and footer and sends it through HttpOperation. After each accepted
 * chunk the next offset is saved so an interrupted upload can restart there, and that saved state
 * is deleted once every range has been sent. downloadFile opens a GET from offset zero and streams
 * the body to the target path.
 */
package com.evtevel.extend;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class CCHttpClient
{
    //logger tag
    static String logTag = "CCHttp";

    /**
     * Posts the file in byte ranges, one multipart request per chunk. Returns the last response
     * body, or an error string "1101," to "1104,". With resumable, the offset saved under
     * "rangST" in "<name>.tmp" lets a later call resume.
     */
    public static String uploadResumable(String url, boolean singleRequest, boolean resumable,
            UploadInfo fileTarget, IntPairFilter sizeLimitFilter, int timeout)
    {
        int fileLenth;
        int rangeStart;

        File file = new File(fileTarget.getPath());
        if (!file.exists())
        {
            // A missing source file also discards any resume state left for it.
            FileUtil.deleteFile(fileTarget.getDir() + fileTarget.getName() + ".tmp");
            return "1101,";
        }

        fileLenth = (int) file.length();
        rangeStart = 0;

        JsonFileStore jsonFile = null;
        if (resumable)
        {
            jsonFile = new JsonFileStore(fileTarget.getDir(), fileTarget.getName() + ".tmp");
            String startStr = jsonFile.get("rangST");
            if (startStr != null)
            {
                rangeStart = Integer.valueOf(startStr);
            }
        }
        byte[] dataHeader = null;
        byte[] dataFoot = null;

        String BoundaryStr;
        String header = "";
        String foot = "";
        // Each delimiter line is this string, which must equal '--' followed by the boundary named
        // in the Content-Type passed to openPost.
        BoundaryStr = "-----------------------------7da32cc300f0";
        String hashedName = FileUtil.hashedFileName(fileTarget.getPath());

        /* header form */
        header += (BoundaryStr + "\r\n");
        header += "Content-Disposition: form-data; name=\"tempFile\"; filename=\"" + hashedName
                + "\"\r\n";
        header += "Content-Type: text/plain\r\n\r\n";

        /* foot form */
        foot += "\r\n";
        foot += (BoundaryStr + "\r\n");
        foot += "Content-Disposition: form-data; name=\"Submit\"\r\n\r\n";
        foot += "upload\r\n";
        foot += (BoundaryStr + "--" + "\r\n");

        try
        {
            dataHeader = header.getBytes("GBK");
            dataFoot = foot.getBytes("GBK");

            String keyUrl = url + "==" + String.valueOf(fileLenth);
            // The key is the MD5 of url + "==" + length, appended with '&', so url must already
            // carry a query string.
            keyUrl = url + "&key=" + Md5Utils.md5Hex(keyUrl.getBytes("GBK"));
            url = keyUrl;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return "1102,";
        }

        // Chunks are 64 KiB by default. singleRequest sends a larger file in one request. A file of at
        // least 12 chunks is split into 12, so 1,200,000 bytes gives 100,000-byte chunks.
        int maxOneLenth = 1024 * 64; // at least 64K per request

        // With singleRequest the chunk becomes the whole file, and the 12-way test below can then
        // never lower it, so the upload is one request.
        if (singleRequest && maxOneLenth < fileLenth)
        {
            maxOneLenth = fileLenth;
        }

        // for big file, 12 requests for one file
        if (fileLenth / 12 >= maxOneLenth)
            maxOneLenth = fileLenth / 12;

        int step = 0;

        RandomAccessFile rafile;
        try
        {
            rafile = new RandomAccessFile(fileTarget.getPath(), "r");
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return "1103,";
        }

        byte[] databuf = null;
        // The buffer holds the header, then the chunk bytes, then the footer; the header is copied
        // once here because it never changes.
        databuf = new byte[maxOneLenth + dataFoot.length + dataHeader.length];
        System.arraycopy(dataHeader, 0, databuf, 0, dataHeader.length);

        String upRet = null;
        while (true)
        {
            if (rangeStart >= fileLenth)
            {
                step = 0;
                break;
            }
            if (sizeLimitFilter != null)
            {
                // The filter sees progress before each chunk and can cancel; a cancel keeps the
                // saved offset, so a later call resumes from it.
                if (!sizeLimitFilter.matches(rangeStart, fileLenth))// stop sync data
                {
                    step = 1; // bad
                    break;
                }
            }
            // The last, shorter range gets an exact-sized buffer so the body carries no extra
            // bytes; for example, 150,000 bytes in 65,536-byte chunks leaves a final 18,928.
            if (fileLenth - rangeStart < maxOneLenth)
            {
                maxOneLenth = fileLenth - rangeStart;
                databuf = new byte[maxOneLenth + dataFoot.length + dataHeader.length];
                System.arraycopy(dataHeader, 0, databuf, 0, dataHeader.length);
            }

            // rangeEnd is exclusive: the first 65,536-byte chunk is sent as range=0-65536.
            int rangeEnd = rangeStart + maxOneLenth;
            String rangeUrl = url + "&range=" + String.valueOf(rangeStart) + "-"
                    + String.valueOf(rangeEnd) + "&total=" + String.valueOf(fileLenth);

            try
            {
                rafile.seek(rangeStart);

                rafile.read(databuf, dataHeader.length, maxOneLenth);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                step = 1;
                break;
            }

            System.arraycopy(dataFoot, 0, databuf, dataHeader.length + maxOneLenth,
                    dataFoot.length);

            // Each chunk uses a new connection; the response to the last chunk is what the method
            // returns.
            HttpOperation httpOperation = new HttpOperation(rangeUrl, 1024, timeout, false);
            if (!httpOperation.openPost(
                    databuf,
                    "multipart/form-data; boundary=---------------------------7da32cc300f0"))
            {
                step = 1;
                break;
            }

            upRet = httpOperation.readResponse();
            if (upRet == null)
            {
                step = 1;
                break;
            }
            Log.d(logTag, "upload log: response : " + upRet);

            // The offset advances and is saved only after the server answered, so a failed chunk
            // is sent again on resume.
            rangeStart += maxOneLenth;
            if (jsonFile != null)
            {
                jsonFile.putAndSave("rangST", String.valueOf(rangeStart));
            }
        }

        try
        {
            rafile.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (step == 0 && jsonFile != null)
        {
            jsonFile.delete();
        }

        if (step != 0)
        {
            return "1104,";
        }

        return upRet;
    }

    /**
     * Returns true only when openGet succeeded and downloadToFile wrote exactly the reported
     * content length; the connection is closed only on that opened path.
     */
    public static boolean downloadFile(String url, String target, IntPairFilter writeFilter,
            int timeout)
    {

        boolean isOk = false;

        HttpOperation operation = new HttpOperation(url, 1024, timeout, false);

        if (operation.openGet(0))
        {
            isOk = operation.downloadToFile(target, 0, null, writeFilter);
            operation.close();
        }

        return isOk;
    }
}
