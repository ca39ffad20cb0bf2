/*
 * Builds the JSON reply to one bridge action. It echoes that action's head so the page can match
 * the reply to its request. The first public constructor makes a success reply with extra data.
 * The second makes a reply with an error code and message and no extra. headToJson is shared with
 * the report and engine-event builders.
 */
package com.tencent.tcic.core.model.jscallback;

import com.tencent.tcic.core.model.Head;
import com.tencent.tcic.core.model.InteractiveAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a bridge action, evaluated as callback(reply):
 * {"head":{"module":..,"action":..},"error":0,"message":"","params":{..}} (plus "extra" when given).
 */
public class JsCallback {

    public final InteractiveAction action;
    public final int error;
    public final String message;
    public final JSONObject params;
    public final JSONObject extra;

    public JsCallback(InteractiveAction action, JSONObject params, JSONObject extra) {
        // Success means error 0 and an empty message.
        this(action, 0, "", params, extra);
    }

    public JsCallback(InteractiveAction action, int error, String message, JSONObject params) {
        this(action, error, message, params, null);
    }

    private JsCallback(InteractiveAction action, int error, String message, JSONObject params, JSONObject extra) {
        this.action = action;
        this.error = error;
        this.message = message;
        this.params = params;
        this.extra = extra;
    }

    /**
     * Builds the reply JSON.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        // The action must already be parsed, since its head is read here.
        result.put("head", headToJson(action.getHead()));
        result.put("error", error);
        result.put("message", message);
        // A null params still becomes an empty object, so the page always gets one.
        result.put("params", params == null ? new JSONObject() : params);
        if (extra != null) {
            result.put("extra", extra);
        }
        return result;
    }

    static JSONObject headToJson(Head head) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("module", head.getModule());
        result.put("action", head.getAction());
        return result;
    }
}
