/*
 * Wraps params that are already serialized, such as Gson output of ReportParams, with the head of
 * the registerReport action. toJson parses that text back into an object, so the report's params
 * are nested JSON, not a string.
 */
package com.tencent.tcic.core.model.jscallback;

import com.tencent.tcic.core.model.InteractiveAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A report sent to the function registered by registerReport:
 * {"head":{"module":"trtc","action":"registerReport"},"params":{"userId":..,"classId":..,"msg":..}}.
 */
public class ReportJsCallback {

    public final InteractiveAction action;
    public final String paramJson;

    public ReportJsCallback(InteractiveAction action, String paramJson) {
        this.action = action;
        this.paramJson = paramJson;
    }

    /**
     * Builds the report JSON.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("head", JsCallback.headToJson(action.getHead()));
        // Throws JSONException when paramJson is not JSON object text.
        result.put("params", new JSONObject(paramJson));
        return result;
    }
}
