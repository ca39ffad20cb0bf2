// Stand-in for the web kernel library; see README.md.
package com.tencent.smtt.sdk;

/**
 * Stand-in for the web kernel library: settings of a {@link WebView}, passed to the system web
 * view's settings. The application cache, which newer system web views no longer have, is only
 * kept here.
 */
public class WebSettings {
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;

    public final android.webkit.WebSettings system;
    public boolean appCacheEnabled;
    public long appCacheMaxSize;

    WebSettings(android.webkit.WebSettings system) {
        this.system = system;
    }

    public void setMixedContentMode(int mode) {
        system.setMixedContentMode(mode);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        system.setLoadWithOverviewMode(overview);
    }

    public void setUseWideViewPort(boolean use) {
        system.setUseWideViewPort(use);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        system.setJavaScriptEnabled(enabled);
    }

    public void setDomStorageEnabled(boolean enabled) {
        system.setDomStorageEnabled(enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        system.setDisplayZoomControls(enabled);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        system.setBuiltInZoomControls(enabled);
    }

    public void setTextZoom(int textZoom) {
        system.setTextZoom(textZoom);
    }

    public void setAppCacheMaxSize(long size) {
        appCacheMaxSize = size;
    }

    public void setAppCacheEnabled(boolean enabled) {
        appCacheEnabled = enabled;
    }

    public void setAllowFileAccess(boolean allow) {
        system.setAllowFileAccess(allow);
    }

    @SuppressWarnings("deprecation")
    public void setSavePassword(boolean save) {
        system.setSavePassword(save);
    }

    public void setCacheMode(int mode) {
        system.setCacheMode(mode);
    }

    public void setDatabaseEnabled(boolean enabled) {
        system.setDatabaseEnabled(enabled);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        system.setMediaPlaybackRequiresUserGesture(require);
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        system.setLoadsImagesAutomatically(flag);
    }
}
