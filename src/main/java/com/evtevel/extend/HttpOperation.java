/*
 * Wraps one HttpURLConnection for a single GET or POST and the reading of its body. openGet or
 * openPost opens the connection and, on success, stores the reported content length and a buffered
 * input stream. readResponse or downloadToFile then consume that stream through the fixed-size
 * buffer given to the constructor, and close releases both. An open call must come before either
 * read; without a successful open, readResponse returns null and downloadToFile returns false.
 */
package com.evtevel.extend;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.evtevel.lib.Cocos2dxHelper;

public class HttpOperation
{
    public static String operateTag = "CCHttpOperate";
    private String url = "";
    private int timeoutMs = 0;
    HttpURLConnection connection = null;
    /**
     * This is -1 until a successful open and again after close; while it is -1, downloadToFile
     * writes nothing and fails.
     */
    private int contentLength = -1;
    /**
     * Its size, set by the constructor, is the most read from the stream in one call.
     */
    private byte[] buffer = null;
    private BufferedInputStream input = null;

    public HttpOperation(String theUrl, int bufferSize, int timeout, boolean sessionId)
    {
        // With sessionId, empty uid and sKey parameters are appended after encoding, the first one
        // starting with '?'.
        this.url = UrlEncoder.encode(theUrl);
        if (sessionId)
        {
            url += "?uid=";
            url += "&sKey=";
        }
        this.timeoutMs = timeout;
        this.buffer = new byte[bufferSize];
    }

    public boolean openGet(int rangeStart)
    {
        boolean result = false;
        if (url.length() == 0)
        {
            result = false;
        }
        else
        {
            Log.d(operateTag, "http get url " + url);
            try
            {
                connection = (HttpURLConnection) (new URL(this.url)).openConnection();
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.setConnectTimeout(timeoutMs);
                // Range:bytes=3258368-
                if (rangeStart != 0)
                {
                    String range = "bytes=" + rangeStart + "-";
                    connection.setRequestProperty("Range", range);
                }
                // Success is 200, or 206 for a range; a 206 length counts from rangeStart, so it is
                // added to make the whole file's length. contentLength is -1 when the server sends
                // no length.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
                {
                    contentLength = connection.getContentLength();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL && contentLength >= 0)
                        contentLength += rangeStart;
                    input = new BufferedInputStream(connection.getInputStream());
                    result = true;
                }
                else
                {
                    // Any other status is reported through the engine log and the open fails; the
                    // connection object is kept for close.
                    Cocos2dxHelper.LogToEngine("CCHttpOperate->AndroidHttpOpenGet:Error code:"
                            + connection.getResponseCode() + ";msg:"
                            + connection.getResponseMessage());
                    result = false;
                }
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                result = false;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                result = false;
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                Log.d(operateTag, "IllegalStateException in AndroidHttpOpenGet");
                result = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Only 200 counts as success here, while openGet also accepts 206. The whole body is written
     * and the stream closed before the status is read, since reading the status ends the request.
     */
    boolean openPost(byte[] body, String contentType)
    {
        if ((this.url == null) || (this.url.length() == 0))
        {
            return false;
        }

        boolean result = false;
        Log.d(operateTag, "http get post " + url);
        try
        {
            connection = (HttpURLConnection) (new URL(this.url)).openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setConnectTimeout(this.timeoutMs);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream output = connection.getOutputStream();
            DataOutputStream dos = new DataOutputStream(output);
            dos.write(body, 0, body.length);
            dos.flush();
            dos.close();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                contentLength = connection.getContentLength();
                input = new BufferedInputStream(connection.getInputStream());
                result = true;
            }
            else
            {
                Cocos2dxHelper.LogToEngine("CCHttpOperate->AndroidHttpOpenGet:Error code:"
                        + connection.getResponseCode() + ";msg:"
                        + connection.getResponseMessage());
                result = false;
            }
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            result = false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Resets contentLength to -1, then closes the stream before disconnecting.
     */
    public void close()
    {
        contentLength = -1;
        try
        {
            if (input != null)
                input.close();
            if (connection != null)
                connection.disconnect();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.d(operateTag, "close http link error");
        }
    }

    /**
     * Reads until end of stream, or until one read happens to end with CR LF CR LF, keeping those
     * bytes, then decodes everything collected as UTF-8.
     */
    public String readResponse()
    {
        String result = null;
        if (input == null)
        {
            result = null;
        }
        else
        {
            int len = 0;
            int totalRead = 0;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            try
            {
                while ((len = input.read(buffer)) != -1)
                {
                    totalRead += len;
                    // The chunks are decoded together (UTF-8) after the loop, so a character split
                    // between two chunks stays whole.
                    bytes.write(buffer, 0, len);
                    // stop once the chunk ends with CRLF CRLF
                    if (len >= 4 && buffer[len - 1] == 10 && buffer[len - 2] == 13 && buffer[len - 3] == 10
                            && buffer[len - 4] == 13)
                    {
                        break;
                    }
                }
                // An empty body returns null, the same as having no stream or hitting a read
                // error.
                if (totalRead > 0)
                    result = new String(bytes.toByteArray(), "UTF-8");
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Log.d(operateTag, "RetuenResponse\u02a7\ufffd\ufffd _retnum:" + totalRead);
                result = null;
            }
        }

        return result;
    }

    /*
     * Writes the response body to the target file, starting at rangeStart.
     */
    public boolean downloadToFile(String target, int rangeStart, JsonFileStore jsonFile,
            IntPairFilter sizeLimitFilter)
    {
        // Without a successful open there is no stream to copy from.
        if (input == null)
            return false;

        // step starts at 1 and becomes 0 once the file is open; 1 after the loop means the filter
        // cancelled.
        int step = 1;
        RandomAccessFile rafile;
        try
        {
            rafile = new RandomAccessFile(target, "rw");
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }

        try
        {
            step = 0;

            // contentLength is the whole file size, since openGet adds the range start for a 206,
            // so resuming at 1,000 of 5,000 writes bytes 1,000 to 4,999.
            while (rangeStart < contentLength)
            {
                int len = input.read(buffer);
                if (len == -1)
                    break;
                // Seeking before each write puts the bytes at their file offset even when the file
                // already holds data from an earlier attempt.
                rafile.seek(rangeStart);
                rafile.write(buffer, 0, len);
                rangeStart += len;
                if (jsonFile != null)
                {
                    // The saved offset lets a caller restart later with a Range request from this
                    // point.
                    jsonFile.putAndSave("offset", String.valueOf(rangeStart));
                }

                if (sizeLimitFilter != null)
                {
                    if (!sizeLimitFilter.matches(rangeStart, contentLength))
                    {
                        step = 1; // bad
                        Log.d(operateTag, "\u0221\ufffd\ufffdHttp\ufffd\ufffd\ufffd\ufffd");
                        break;
                    }
                }
            }
            // A final call gives the filter the end position; its result is not used.
            if (sizeLimitFilter != null)
                sizeLimitFilter.matches(rangeStart, contentLength);
            rafile.close();

            // Success needs the position to land exactly on contentLength with no cancel, so a
            // stream that ends early returns false.
            if (rangeStart == contentLength && step == 0)
            {
                return true;
            }
            else
            {
                Log.d(operateTag, "\ufffd\ufffd\ufffd\ufffdHttp\u02a7\ufffd\ufffd");
                return false;
            }

        }
        catch (IOException e)
        {
            // On an I/O error the file is closed and the method falls through to return false.
            e.printStackTrace();
            Log.d(operateTag, "\ufffd\ufffd\ufffd\ufffdHttp\u02a7\ufffd\ufffd");
            try
            {
                rafile.close();
            }
            catch (IOException e2)
            {
                e2.printStackTrace();
            }
        }

        return false;
    }
}
