package com.tencent.tcic.core;

/**
 * Runs a JavaScript statement, such as "callback({...})", in the class page.
 */
public interface IEvaluateJsListener {

    /**
     * Takes a whole statement, e.g. "fn({...})", not a function name and its argument apart.
     */
    void evaluateJs(String js);
}
