package com.tencent.tcic.core.model.params.os;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of registerMsgRecvFunc: the page function that receives messages.
 */
public class RegistMsgRecvFuncParams extends BaseParams {

    /**
     * Null when the page leaves the key out.
     */
    public String func;

    public String getFunc() {
        return func;
    }
}
