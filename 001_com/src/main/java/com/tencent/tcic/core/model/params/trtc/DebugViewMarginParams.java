package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of setDebugViewMargin: the user whose debug view moves and its four margins.
 */
public class DebugViewMarginParams extends BaseParams {

    public String userId;
    /**
     * Floats. Each margin the page leaves out reads as 0.
     */
    public float bottom;
    public float left;
    public float right;
    public float top;

    public String getUserId() {
        return userId;
    }

    public float getBottom() {
        return bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }
}
