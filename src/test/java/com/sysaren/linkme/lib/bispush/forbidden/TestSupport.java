package com.sysaren.linkme.lib.bispush.forbidden;

import android.content.Context;
import android.os.Looper;

import com.igexin.sdk.PushManager;

import com.sun.net.httpserver.HttpServer;
import com.sysaren.linkme.stub.ReportServer;

import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the report-server stand-in once for the run and waits on background work.
 */
public class TestSupport {

    private static int port;

    public static synchronized String startServer() throws IOException {
        if (port == 0) {
            port = ReportServer.start(0).getAddress().getPort();
        }
        String url = "http://localhost:" + port;
        System.setProperty("linkme.server", url);
        return url;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A server that gives every request this status and body, and keeps "METHOD query body" of each. */
    public static HttpServer replyServer(final int status, final String body, final List<String> seen) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + (in.hasNext() ? in.next() : ""));
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** How many lines of the module's log, since the test began or the log was cleared, contain text. */
    static int logged(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("linkme")) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    /** Waits until the id has reached the server and the app has handled the answer. */
    static void awaitReported(final String pushId) throws Exception {
        await("the report of " + pushId, () -> !reportsOf(pushId).isEmpty() && logged("上报PushID成功") > 0);
    }

    /** Waits until the GeTui client id of the started app is reported, then clears the log. */
    static String awaitStartReport(final Context app) throws Exception {
        await("the GeTui client id", () -> PushManager.getInstance().getClientid(app) != null);
        String clientId = PushManager.getInstance().getClientid(app);
        awaitReported(clientId);
        ShadowLog.clear();
        return clientId;
    }

    /** The reports the server accepted for this push id. */
    static List<Map<String, String>> reportsOf(String pushId) {
        return reportsWhere("pushId", pushId);
    }

    /** The reports the server accepted whose field has this value. */
    static List<Map<String, String>> reportsWhere(String field, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (ReportServer.REPORTS) {
            for (Map<String, String> report : ReportServer.REPORTS) {
                if (value.equals(report.get(field))) {
                    found.add(report);
                }
            }
        }
        return found;
    }
}
