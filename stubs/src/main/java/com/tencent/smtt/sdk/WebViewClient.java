// Stand-in for the web kernel library; see README.md.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;

/**
 * Stand-in for the web kernel library: page load events of a {@link WebView}. The stand-in passes
 * on what the system web view under it reports; every method does nothing by default.
 */
public class WebViewClient {
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * Return true to keep the web view from loading the url itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * Return a response to answer a request from elsewhere (e.g. a local file); null lets the web
     * view load it from the network.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }
}
