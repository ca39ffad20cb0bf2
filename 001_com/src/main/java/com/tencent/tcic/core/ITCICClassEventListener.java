package com.tencent.tcic.core;

import com.tencent.tcic.core.model.InteractiveAction;

/**
 * Page requests that the bridge routers hand to the view holding the class page.
 */
public interface ITCICClassEventListener {

    void closeSplashView();

    void onOpenSystemAlert(InteractiveAction action);

    void onSaveFinishedResult(InteractiveAction action);

    void openSubWebView(InteractiveAction action);

    void closeWebView();

    void onKeyBoardEventRegistered(InteractiveAction action);

    void onPageFinished();

    /**
     * func names a page function that later messages are passed to. It is not a script to run.
     */
    void onRegistMsgRecvFunc(String func);

    void onRegistCustomRecvCb(String func);

    void onCustomMessageReceive(String message);
}
