package com.tencent.tcic.core.model.jscallback;

import com.tencent.tcic.core.model.TRTCCbHead;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An engine event sent to the function registered for it:
 * {"head":{"module":"trtc","action":"<event>"},"params":{..event data..}}.
 */
public class TrtcCallback {

    public final TRTCCbHead head;
    public final JSONObject params;

    /**
     * Holds only the payload. The page function it goes to is not part of it.
     */
    public TrtcCallback(TRTCCbHead head, JSONObject params) {
        this.head = head;
        this.params = params;
    }

    /**
     * Builds the event JSON.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("head", JsCallback.headToJson(head));
        // Null params are sent as {}. No error or message keys, unlike a reply.
        result.put("params", params == null ? new JSONObject() : params);
        return result;
    }
}
