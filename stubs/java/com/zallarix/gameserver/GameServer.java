package com.zallarix.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the game's own server, the one whose URLs the engine hands to the payment plugins.
 * A plain HTTP server on 127.0.0.1 (a free port):
 * - /alipay/orderid: a new order id for an Alipay payment, as JSON {"code":0,"msg":"<order id>"}
 *   (code 0: success; the engine reads the two fields). After setOrderIdErrorCode(n), n != 0, it
 *   answers {"code":n,"msg":"order id error"}.
 * - /szf/pay: the ShenZhouFu card payment, as the text "0,<status>" (status 200: paid). It answers
 *   unpaid, "0,101", unless a test's own call setPaid(true) sets it paid.
 * Any other path answers 404. getLastQuery() gives the query of the last request.
 */
public class GameServer {

    public static final String UNPAID = "0,101";
    public static final String PAID = "0,200";

    private final HttpServer server;
    private final AtomicInteger orders = new AtomicInteger();
    private volatile int orderIdErrorCode = 0;
    private volatile boolean paid = false;
    private volatile String lastQuery;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/alipay/orderid", ex -> reply(ex, orderIdErrorCode == 0
                ? "{\"code\":0,\"msg\":\"M2KD" + (100000 + orders.incrementAndGet()) + "\"}"
                : "{\"code\":" + orderIdErrorCode + ",\"msg\":\"order id error\"}"));
        server.createContext("/szf/pay", ex -> reply(ex, paid ? PAID : UNPAID));
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setOrderIdErrorCode(int code) {
        orderIdErrorCode = code;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public void stop() {
        server.stop(0);
    }

    private void reply(HttpExchange ex, String body) throws IOException {
        lastQuery = ex.getRequestURI().getRawQuery();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
