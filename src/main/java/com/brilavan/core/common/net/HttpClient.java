/*
 * Sends HTTP GET and JSON POST requests over HttpURLConnection with 15-second connect and read
 * timeouts. Both public calls go through request, which returns null on a non-2xx status or an I/O
 * error. get wraps that null in an HttpResponse with a null body, while postJsonAsync passes the
 * null itself to its callback.
 */
package com.brilavan.core.common.net;

import com.brilavan.core.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP requests over HttpURLConnection.
 */
public class HttpClient {

    private static final int TIMEOUT_MILLIS = 15000;

    public interface HttpCallback {
        void onRequestFinish(HttpResponse response);
    }

    /**
     * GET; never null: the body is null when the request failed.
     */
    public HttpResponse get(String url) {
        HttpResponse response = request(url, null);
        return response == null ? new HttpResponse(null) : response;
    }

    /**
     * POSTs the body on a new thread; the callback gets null when the request failed.
     */
    public void postJsonAsync(final String url, final String body, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback runs on the new thread, not the main thread, so a caller that
                // touches UI must switch threads itself.
                callback.onRequestFinish(request(url, body));
            }
        }).start();
    }

    private HttpResponse request(String url, String postBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // A non-null body makes the request a POST; null leaves HttpURLConnection's default
            // GET.
            if (postBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(postBody.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            // Integer division sorts the status into classes: 204 gives 2 and passes, while 302
            // gives 3 and returns null.
            if (code / 100 != 2) {
                LogUtil.d("HttpClient", url + " answered " + code);
                return null;
            }
            return new HttpResponse(read(connection.getInputStream()));
        } catch (IOException e) {
            LogUtil.d("HttpClient", url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // The connection is disconnected on every path, the early null returns included.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are gathered first and decoded once, so a UTF-8 character split across two
        // 4096-byte reads stays whole.
        return out.toString("UTF-8");
    }
}
