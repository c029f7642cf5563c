/*
 * Runs one upload on its own thread. It streams a file, taken from a path or else from task.uri
 * through the content resolver, as the single part of a multipart/form-data POST to task.url. The
 * part is framed with the boundary "*****" and named after the path's last segment, or "file.jpg"
 * when the path is empty. The connection is opened, written, read and disconnected within run, so
 * each thread makes exactly one request.
 */
package com.evtevel.extend;

import android.os.Message;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one file as a multipart/form-data POST to task.url. On HTTP 200 the response body goes to
 * task.handler as a Message with what 0, but only when task.uploadThread is non-null; on a failure the
 * page is answered with nothing, as for a cancelled pick.
 */
class UploadThread extends Thread
{
    final String filePath;
    final ActivityResultHandler task;

    UploadThread(ActivityResultHandler task, String filePath)
    {
        this.task = task;
        this.filePath = filePath;
    }

    /**
     * uploader
     */
    public void run()
    {
        DataOutputStream uploadStream = null;
        FileInputStream inputStream = null;
        HttpURLConnection conn = null;
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        try
        {
            String fileName = "";
            if (!this.filePath.equals(""))
                fileName = this.filePath.substring(this.filePath.lastIndexOf("/") + 1);
            else
            {
                fileName = "file.jpg";
            }

            URL connectURL = new URL(task.url);
            conn = (HttpURLConnection)connectURL.openConnection();

            // 需要向后台写入数据
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // 不使用缓存
            conn.setUseCaches(false);

            // 设置请求方式
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // 设置请求格式
            uploadStream = new DataOutputStream(conn.getOutputStream());

            // 写入文件数据
            uploadStream.writeBytes(twoHyphens + boundary + end);
            uploadStream.writeBytes("Content-Disposition: form-data; name=\"uploadfile\";filename=\""
                    + fileName
                    + "\""
                    + end);
            uploadStream.writeBytes("Content-Type: " + "application/octet-stream; charset=UTF-8"
                    + end);
            uploadStream.writeBytes(end);

            // 1-读取文件
            if (!this.filePath.equals(""))
                inputStream = new FileInputStream(this.filePath);
            else if (task.uri != null)
            {
                inputStream = (FileInputStream) task.context.getContentResolver().openInputStream(task.uri);
            }

            byte[] buffer = new byte[1024];
            int bytes = 0;
            while ((bytes = inputStream.read(buffer)) != -1)
            {
                // 写入输出流
                uploadStream.write(buffer, 0, bytes);
            }

            inputStream.close();

            // 2-写入数据
            uploadStream.writeBytes(end);
            // The CRLF before it ends the file bytes, and the closing delimiter adds "--" after
            // the boundary.
            uploadStream.writeBytes(twoHyphens + boundary + twoHyphens + end);
            uploadStream.flush();
            uploadStream.close();

            // 读取返回数据
            int res = conn.getResponseCode();
            if (res == HttpURLConnection.HTTP_OK)
            {
                // get response data
                InputStream responseStream = conn.getInputStream();
                int ch;
                StringBuffer response = new StringBuffer();
                while ((ch = responseStream.read()) != -1)
                {
                    // Each byte is cast to one char, so the body is read as ISO-8859-1 rather than
                    // decoded as UTF-8.
                    response.append((char) ch);
                }

                responseStream.close();
                if (task.uploadThread != null)
                {
                    Message reply = new Message();
                    reply.what = 0;
                    reply.obj = response.toString();
                    task.handler.sendMessage(reply);
                }
            }
            else
                task.handler.sendMessage(Message.obtain(task.handler, 0, ""));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            task.handler.sendMessage(Message.obtain(task.handler, 0, ""));
        }
        finally
        {
            // The connection is released on every path, whether the upload succeeded or failed.
            if (conn != null)
                conn.disconnect();
        }
    }
}
