package com.tencent.tcic;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every script the SDK evaluates in a web view, in order (the plain shadow keeps only the last one).
 * Registered for all tests in robolectric.properties.
 */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {
    /**
     * CopyOnWriteArrayList, because scripts can be added from other threads while a test iterates
     * the list.
     */
    public static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        SCRIPTS.add(script);
        // Calling super keeps the plain shadow's behaviour of recording the last script and its
        // callback.
        super.evaluateJavascript(script, callback);
    }
}
