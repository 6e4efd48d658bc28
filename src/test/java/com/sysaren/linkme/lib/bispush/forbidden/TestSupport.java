package com.sysaren.linkme.lib.bispush.forbidden;

import android.os.Looper;

import com.sysaren.linkme.stub.ReportServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the report-server stand-in once for the run and waits on background work.
 */
class TestSupport {

    private static int port;

    static synchronized String startServer() throws IOException {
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

    /** The reports the server accepted for this push id. */
    static List<Map<String, String>> reportsOf(String pushId) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (ReportServer.REPORTS) {
            for (Map<String, String> report : ReportServer.REPORTS) {
                if (pushId.equals(report.get("pushId"))) {
                    found.add(report);
                }
            }
        }
        return found;
    }
}
