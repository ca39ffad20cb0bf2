/*
 * An X5 WebView subclass whose constructors each call the matching super constructor and then
 * initWebView. That step makes sure the cache manager singleton exists before the view is used,
 * then applies one set of default settings.
 */
package com.tencent.tiw.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class TIWWebView extends WebView {
    public TIWWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public TIWWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    @SuppressLint("WrongConstant")
    public TIWWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context);
    }

    public TIWWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        initWebView(context);
    }

    public TIWWebView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> javascriptInterfaces, boolean privateBrowsing) {
        super(context, attrs, defStyle, javascriptInterfaces, privateBrowsing);
        initWebView(context);
    }

    public TIWWebView(Context context, boolean privateBrowsing) {
        super(context, privateBrowsing);
        initWebView(context);
    }

    private void initWebView(Context context) {
        // Builds the cache manager singleton on first use; if it already exists, this view's
        // context is ignored.
        TIWCacheManager.getInstance(context);
        setDefaultWebSettings();
    }

    @SuppressLint("WrongConstant")
    private void setDefaultWebSettings() {
        WebSettings settings = this.getSettings();

        // Mixed-content blocking is set only on API 21 and up, the level that added this setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        // Page text stays at 100% whatever the system font scale is.
        settings.setTextZoom(100);
        // 10 * 1024 * 1024 = 10485760 bytes for the application cache.
        settings.setAppCacheMaxSize(10 * 1024 * 1024);
        settings.setAppCacheEnabled(true);
        // File access is off, so pages in this view cannot load file URLs.
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);

        // Lets media play without a user tap, so class audio and video can start on their own.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadsImagesAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Static call, so debugging is turned on for all web views in the process, not only
            // this one; only a debuggable build turns it on.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
