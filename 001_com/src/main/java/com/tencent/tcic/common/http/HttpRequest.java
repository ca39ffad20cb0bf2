package com.tencent.tcic.common.http;

import java.util.Map;

/**
 * One request for HttpEngine: the URL, optional headers, and the body bytes sent by POST.
 */
public class HttpRequest {
    public String url;
    public Map<String, String> headers;
    public byte[] data;

    public String getUrl() {
        return url;
    }

    /**
     * The setters return this so calls can be chained, e.g. new
     * HttpRequest().setUrl(url).setData(body).
     */
    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpRequest setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public HttpRequest setData(byte[] data) {
        this.data = data;
        return this;
    }
}
