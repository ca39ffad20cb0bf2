package com.tencent.tcic.core.model.params.custom;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of registerCustomRecvCb: the page function that receives custom messages.
 */
public class CustomMsgParams extends BaseParams {

    /**
     * Null when the page leaves the key out.
     */
    public String func;

    public String getFunc() {
        return func;
    }
}
