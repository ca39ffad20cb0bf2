package com.tencent.tcic.core.model.params.custom;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of sendCustomMsg: {"message":"..."}, handed to the host's listeners as it is.
 */
public class SendCustomMsgParams extends BaseParams {

    public String message;

    /**
     * The message itself.
     */
    @Override
    public String toString() {
        // Returns null when the page sent no message.
        return message;
    }
}
