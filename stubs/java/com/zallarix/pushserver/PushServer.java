package com.zallarix.pushserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;

/**
 * Stands in for the game's push server. A plain HTTP server on 127.0.0.1 (a free port) answers the
 * push service's calls: /api/register?deviceName= (device id, its AES key and its groups),
 * /api/joinGroup and /api/quitGroup?deviceId=&groupId= (JSON), and /dns?id= (the URI of the MQTT
 * broker given to the constructor). It sends messages through that broker as the push service
 * reads them: a msgpack map whose payload is encrypted (AES/CBC) with the device's or the group's key.
 * Point the client at it with PushSettings.useCustomServerURL(getUrl(), getUrl() + "/dns").
 */
public class PushServer {

    private static class Device {
        final String id = UUID.randomUUID().toString();
        final String key = newKey();
        final Set<String> groups = ConcurrentHashMap.newKeySet();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Device> devicesByName = new ConcurrentHashMap<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, String> groupKeys = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final String brokerUri;
    private final HttpServer server;
    private MqttClient publisher;

    public PushServer(String brokerUri) throws IOException {
        this.brokerUri = brokerUri;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/register", ex -> reply(ex, gson.toJson(register(query(ex).get("deviceName")))));
        server.createContext("/api/joinGroup", ex -> reply(ex, gson.toJson(group(query(ex), true))));
        server.createContext("/api/quitGroup", ex -> reply(ex, gson.toJson(group(query(ex), false))));
        server.createContext("/dns", ex -> reply(ex, brokerUri));
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Whether the device is a member of the group. */
    public boolean isMember(String deviceId, String groupId) {
        Device device = devices.get(deviceId);
        return device != null && device.groups.contains(groupId);
    }

    private Map<String, Object> register(String deviceName) {
        Device device = devicesByName.computeIfAbsent(deviceName, name -> new Device());
        devices.put(device.id, device);
        List<Map<String, String>> groups = new ArrayList<>();
        for (String groupId : device.groups) {
            Map<String, String> group = new HashMap<>();
            group.put("id", groupId);
            group.put("encryptionKey", groupKey(groupId));
            groups.add(group);
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("deviceId", device.id);
        reply.put("encryptionKey", device.key);
        reply.put("groups", groups);
        return reply;
    }

    private Map<String, Object> group(Map<String, String> query, boolean join) {
        Device device = devices.get(String.valueOf(query.get("deviceId")));
        String groupId = query.get("groupId");
        Map<String, Object> reply = new HashMap<>();
        reply.put("id", groupId);
        reply.put("success", device != null && groupId != null);
        if (device == null || groupId == null) {
            reply.put("error", device == null ? "unknown device" : "no group id");
        } else if (join) {
            device.groups.add(groupId);
            reply.put("encryptionKey", groupKey(groupId));
        } else {
            device.groups.remove(groupId);
        }
        return reply;
    }

    private String groupKey(String groupId) {
        return groupKeys.computeIfAbsent(groupId, id -> newKey());
    }

    /** Sends a message to the device's (personal_) or the group's (group_) topic. */
    public void push(String targetId, boolean isGroup, String packageName, int style, byte[] content)
            throws IOException, GeneralSecurityException, MqttException {
        publish((isGroup ? "group_" : "personal_") + targetId, message(targetId, isGroup, packageName, style, content));
    }

    /** A message (type 1) whose payload is the content encrypted with the target's key. */
    public byte[] message(String targetId, boolean isGroup, String packageName, int style, byte[] content)
            throws IOException, GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        String key = isGroup ? groupKey(targetId) : devices.get(targetId).key;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
                new IvParameterSpec(iv));
        byte[] payload = cipher.doFinal(content);
        BufferPacker packer = new MessagePack().createBufferPacker();
        packer.writeMapBegin(7);
        packer.write("style").write(style).write("type").write(1).write("isGroup").write(isGroup);
        packer.write("targetId").write(targetId).write("packageName").write(packageName);
        packer.write("iv").write(Base64.getEncoder().encodeToString(iv));
        packer.write("payload").writeArrayBegin(payload.length);
        for (byte b : payload) {
            packer.write(b & 0xff);
        }
        packer.writeArrayEnd().writeMapEnd();
        return packer.toByteArray();
    }

    /** The content of a common message (style 1): what the notification shows and what a click starts. */
    public static byte[] commonContent(String title, String text, String intent, String intentExtras)
            throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("notificationTitle", title);
        fields.put("notificationText", text);
        fields.put("intent", intent);
        fields.put("intentExtras", intentExtras);
        BufferPacker packer = new MessagePack().createBufferPacker();
        packer.writeMapBegin(fields.size());
        for (Map.Entry<String, String> field : fields.entrySet()) {
            packer.write(field.getKey()).write(field.getValue());
        }
        packer.writeMapEnd();
        return packer.toByteArray();
    }

    public synchronized void publish(String topic, byte[] message) throws MqttException {
        if (publisher == null) {
            publisher = new MqttClient(brokerUri, "push-server-" + UUID.randomUUID(), new MemoryPersistence());
            publisher.connect();
        }
        publisher.publish(topic, message, 1, false);
    }

    public synchronized void close() throws MqttException {
        server.stop(0);
        if (publisher != null) {
            publisher.disconnect();
            publisher.close();
        }
    }

    private static String newKey() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
