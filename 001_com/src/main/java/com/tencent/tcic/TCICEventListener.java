/*
 * Callback contract that TCICManager keeps registered, through weak references, for class exit and
 * custom messages.
 */
package com.tencent.tcic;

public interface TCICEventListener {

    void onClassExited();

    void onRecvCustomMessage(String msg);
}
