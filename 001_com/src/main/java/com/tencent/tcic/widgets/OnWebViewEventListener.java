package com.tencent.tcic.widgets;

/**
 * Events of a TCICWebView: loading of the web view itself (started, finished, error) and what the
 * class page asks of the view holding it (page finished, close, close splash, custom message).
 */
public interface OnWebViewEventListener {

    /**
     * The web view finished loading; onPageFinished is the page's own report that it is ready.
     */
    void onWebViewPageFinished();

    void onPageStarted();

    void onPageFinished();

    void onCustomMessageReceived(String message);

    void onReceivedError(int errorCode, String description, long timestamp);

    /**
     * The page asks to be closed; the listener decides what closing means.
     */
    void close();

    void closeSplashView();
}
