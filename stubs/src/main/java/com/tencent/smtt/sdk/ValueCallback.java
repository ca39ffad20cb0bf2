// Stand-in for the web kernel library; see README.md.
package com.tencent.smtt.sdk;

/**
 * Stand-in for the web kernel library: receives a value from the web view (the result of
 * evaluateJavascript).
 */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
