package com.sysaren.linkme.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server, JDK only: takes push-id reports on POST /push/reportPushId and keeps
 * the latest id per device, user and push type. Run alone with
 * {@code java stubs/java/com/sysaren/linkme/stub/ReportServer.java PORT}.
 */
public class ReportServer {

    /** Every accepted report's form, in arrival order. */
    public static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** The latest push id per "deviceId/uid/pushType". */
    public static final Map<String, String> PUSH_IDS = new ConcurrentHashMap<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/push/reportPushId", ReportServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"code\":\"405\",\"msg\":\"POST only\"}");
            return;
        }
        Map<String, String> form = parseForm(read(exchange.getRequestBody()));
        String pushType = form.get("pushType");
        String pushId = form.get("pushId");
        if (pushType == null || pushId == null) {
            answer(exchange, 200, "{\"code\":\"400\",\"msg\":\"pushType and pushId are required\"}");
            return;
        }
        PUSH_IDS.put(form.get("deviceId") + "/" + form.get("uid") + "/" + pushType, pushId);
        REPORTS.add(form);
        System.out.println("report-server: stored " + form);
        answer(exchange, 200, "{\"code\":\"200\",\"msg\":\"ok\"}");
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8080");
        start(port);
        System.out.println("report-server: listening on http://127.0.0.1:" + port + "/push/reportPushId");
    }
}
