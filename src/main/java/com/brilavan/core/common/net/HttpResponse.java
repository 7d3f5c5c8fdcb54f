package com.brilavan.core.common.net;

/**
 * The answer of an HTTP request: its body, null when the request failed.
 */
public class HttpResponse {

    /**
     * Null when the request failed. An answer with no body gives "".
     */
    private final String body;

    public HttpResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
