package com.tencent.tcic.core.model.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Params of registerCallBacks: {"callbacks":{"onEnterRoom":"fnA","onError":"fnB",..}}, engine
 * event name to the page function that receives it.
 */
public class RegisterCallbackParams extends BaseParams {

    /**
     * Starts empty, so a message without "callbacks" still yields a map. Values are Object: Gson
     * gives a String for a name and a Double for a number.
     */
    public Map<String, Object> callbacks = new HashMap<>();

    /**
     * Event name to function name; entries may be added (switchRole adds its own).
     */
    public Map<String, Object> getCallbacks() {
        return callbacks;
    }

    @Override
    public String toString() {
        return "RegisterCallbackParams{" +
                "callbacks=" + callbacks +
                '}';
    }
}
