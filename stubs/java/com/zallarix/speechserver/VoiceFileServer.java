package com.zallarix.speechserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the game's voice file server. A plain HTTP server on 127.0.0.1 (a free port):
 * POST /voice/upload?...&range=start-end&total=n takes the multipart/form-data body that
 * CCHttpClient.uploadResumable sends (one part "tempFile" with the file's bytes from start), keeps
 * the file under the part's file name and answers "code,text" as UploadThread reads it:
 * "0,<download URL>", or "1,no file" when the body has no file part. GET /voice/<name> serves a
 * kept file back (404 when there is none).
 */
public class VoiceFileServer {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public VoiceFileServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/voice/upload", this::upload);
        server.createContext("/voice/", this::download);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9);
        int nameAt = body.indexOf("filename=\"");
        int start = body.indexOf("\r\n\r\n", nameAt) + 4;
        int end = body.indexOf("\r\n" + delimiter, start);
        if (nameAt < 0 || start < 4 || end < 0) {
            reply(ex, 200, "1,no file");
            return;
        }
        String fileName = body.substring(nameAt + 10, body.indexOf('"', nameAt + 10));
        byte[] part = body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        int offset = Integer.parseInt(query.get("range").split("-")[0]);
        int total = Integer.parseInt(query.get("total"));
        byte[] file = files.get(fileName);
        if (file == null || file.length != total) {
            file = new byte[total];
        }
        System.arraycopy(part, 0, file, offset, Math.min(part.length, total - offset));
        files.put(fileName, file);
        reply(ex, 200, "0," + getUrl() + "/voice/" + fileName);
    }

    private void download(HttpExchange ex) throws IOException {
        byte[] file = files.get(ex.getRequestURI().getPath().substring("/voice/".length()));
        if (file == null) {
            reply(ex, 404, "no such file");
            return;
        }
        ex.sendResponseHeaders(200, file.length);
        OutputStream out = ex.getResponseBody();
        out.write(file);
        out.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
