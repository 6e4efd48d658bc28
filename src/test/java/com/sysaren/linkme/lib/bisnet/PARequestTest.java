/*
 * Exercises PARequest against a local HTTP server from TestSupport. Probe is a request with a
 * chosen URL and method that appends each callback's status and data to the test's lists, and the
 * checks compare what the server recorded with what the callbacks got.
 */
package com.sysaren.linkme.lib.bisnet;

import com.sun.net.httpserver.HttpServer;
import com.sysaren.linkme.lib.bispush.forbidden.TestSupport;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.RequestParameter;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PARequestTest {

    private final List<String> seen = new ArrayList<>();
    private final List<BaseStatus> statuses = new ArrayList<>();
    private final List<PAResponse> replies = new ArrayList<>();
    private HttpServer server;

    public static class Probe extends PARequest<PAResponse> {
        private final String url;
        private final String method;

        @RequestParameter
        public String name;

        /**
         * Left null, so it must not appear in the form.
         */
        @RequestParameter
        public String empty;

        /**
         * Public but not annotated, so its value must not be sent either.
         */
        public String unsent = "x";

        Probe(String url, String method, PARequestTest test) {
            super(PAResponse.class, (status, data) -> {
                test.statuses.add(status);
                test.replies.add(data);
            });
            this.url = url;
            this.method = method;
        }

        @Override
        protected String getReqUrl() {
            return url;
        }

        @Override
        protected String getReqMethod() {
            return method;
        }
    }

    private String serve(int status, String body) throws Exception {
        server = TestSupport.replyServer(status, body, seen);
        return "http://localhost:" + server.getAddress().getPort() + "/r";
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Delay zero stops the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void sendsAnnotatedNonNullFieldsFormEncodedAndReadsTheReply() throws Exception {
        String url = serve(200, "{\"code\":\"200\",\"msg\":\"ok\"}");
        Probe post = new Probe(url, "POST", this);
        post.name = "a b&c=d";
        post.exec();
        Probe get = new Probe(url, "GET", this);
        get.name = "北";
        get.exec();

        // The POST has no query, recorded as null, and carries the pair in its body: space became
        // +, & became %26 and = became %3D.
        assertEquals("POST null name=a+b%26c%3Dd", seen.get(0));
        // The GET carries the character's three UTF-8 bytes percent-encoded in its query, with an
        // empty body.
        assertEquals("GET name=%E5%8C%97 ", seen.get(1));
        assertTrue(statuses.get(0).isSuccessful());
        assertEquals("200", replies.get(0).code);
        assertEquals("ok", replies.get(0).msg);
    }

    @Test
    public void failsOnceOnAnErrorStatusOrNoServer() throws Exception {
        String url = serve(500, "{\"code\":\"200\"}");
        new Probe(url, "POST", this).exec();
        // With the server gone, the second request fails at connecting, not on a status.
        server.stop(0);
        new Probe(url, "POST", this).exec();

        // Each failing exec still calls back exactly once, with null data and the throwable kept.
        assertEquals(2, statuses.size());
        for (int i = 0; i < 2; i++) {
            assertFalse(statuses.get(i).isSuccessful());
            assertNotNull(statuses.get(i).getThrowable());
            assertNull(replies.get(i));
        }
    }
}
