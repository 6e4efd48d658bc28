/*
 * Subclasses supply the URL and may switch the method. exec runs synchronously: it builds the form
 * from public fields, sends it over HttpURLConnection, reads the whole body and parses it with
 * Gson. Every exception on the way, a non-2xx status included, reaches the callback as a failed
 * BaseStatus with null data.
 */
package com.sysaren.linkme.lib.bisnet;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * An HTTP request whose non-null {@link RequestParameter} fields are sent form-encoded: as the body
 * for POST, as the query for GET. The JSON reply is read into the response class, and the callback
 * is called once, from the calling thread.
 */
public abstract class PARequest<T> {

    private final Class<T> responseClass;
    private final IRequestCallBack<T> callBack;

    public PARequest(Class<T> responseClass, IRequestCallBack<T> callBack) {
        this.responseClass = responseClass;
        this.callBack = callBack;
    }

    protected abstract String getReqUrl();

    protected String getReqMethod() {
        return "GET";
    }

    /**
     * Blocks on network I/O; on Android's main thread the platform throws, and that too ends as a
     * failed status.
     */
    public void exec() {
        T data = null;
        Throwable error = null;
        try {
            data = new Gson().fromJson(send(), responseClass);
        } catch (Exception e) {
            error = e;
        }
        callBack.onResponse(new BaseStatus(error), data);
    }

    private String send() throws IOException, IllegalAccessException {
        String form = encodeParameters();
        boolean post = "POST".equals(getReqMethod());
        String url = getReqUrl();
        // Any non-POST method puts the form in the query, joining an existing one with &; e.g. /r
        // with name=x becomes /r?name=x.
        if (!post && !form.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(getReqMethod());
            // Ten-second limits on connecting and on each read make a stalled server fail the
            // request rather than hang exec.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // A status outside 200 to 299, e.g. 500, throws before the body is read.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private String encodeParameters() throws IllegalAccessException, IOException {
        StringBuilder form = new StringBuilder();
        // getFields returns public fields only, inherited ones included, in no guaranteed order,
        // so a non-public annotated field is never sent.
        for (Field field : getClass().getFields()) {
            Object value = field.isAnnotationPresent(RequestParameter.class) ? field.get(this) : null;
            if (value != null) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Name and value are URL-encoded as UTF-8, e.g. a b&c=d becomes a+b%26c%3Dd, so
                // separators inside values cannot split pairs.
                form.append(URLEncoder.encode(field.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decoding once after all bytes are in keeps multi-byte characters whole even when they
        // are split across reads.
        return bytes.toString("UTF-8");
    }
}
