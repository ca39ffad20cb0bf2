/*
 * Hosts the class page in a web view whose client, set in the constructor, reports page start,
 * finish and error to one optional listener and answers cache hits from local files. The listener
 * field is read at each event, so a listener set later, or cleared to null, applies from the next
 * event.
 */
package com.tencent.tcic.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tiw.cache.TIWCacheManager;
import com.tencent.tiw.cache.TIWWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * The web view of the class page. It tells its listener when a page starts, finishes or fails, and
 * answers requests the offline cache has a local file for from that file.
 */
public class TCICWebView extends TIWWebView {

    public static final String TAG = "TCICWebView";

    public OnWebViewEventListener onWebViewEventListener;

    public TCICWebView(Context context) {
        super(context);
        // Set here so that every load, the first included, goes through the client below; a client
        // set later would replace both the events and the cache answers.
        setWebViewClient(new TCICWebViewClient());
    }

    public void setOnWebViewEventListener(OnWebViewEventListener listener) {
        this.onWebViewEventListener = listener;
    }

    public OnWebViewEventListener getOnWebViewEventListener() {
        return onWebViewEventListener;
    }

    public class TCICWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.i(TAG, "onPageStarted", url);
            // With no listener the event is only logged.
            if (onWebViewEventListener != null) {
                onWebViewEventListener.onPageStarted();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.i(TAG, "onPageFinished", url);
            if (onWebViewEventListener != null) {
                onWebViewEventListener.onWebViewPageFinished();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.e(TAG, "onReceivedError", failingUrl, errorCode, description);
            if (onWebViewEventListener != null) {
                // The time is taken when the error is reported, in epoch milliseconds.
                onWebViewEventListener.onReceivedError(errorCode, description, System.currentTimeMillis());
            }
        }

        /**
         * A url the cache has a local copy of is answered from that file; any other url (null
         * here) goes to the network.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            String path = TIWCacheManager.getInstance(getContext()).getResourcePath(url);
            // A null or empty path means the cache has no copy, and returning null lets the web
            // view fetch the url itself.
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            File file = new File(path);
            // A path that is missing or names a folder also goes to the network.
            if (!file.isFile()) {
                return null;
            }
            // The type comes from the url's extension, e.g. a url ending in .css gives text/css;
            // an unknown extension gives a null type.
            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            try {
                // The open stream passes to the web view as the response body and is not closed
                // here.
                return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(file));
            } catch (FileNotFoundException e) {
                // The file can vanish between the check above and this open; the request then goes
                // to the network.
                Logger.e(TAG, "shouldInterceptRequest", url, -1, "open cached file failed", e);
                return null;
            }
        }
    }
}
