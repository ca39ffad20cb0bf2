package com.tencent.tcic.core.model.params.os;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of sendMsgToWebView: the message and the id of the web view it goes to.
 */
public class SendMsgToWebViewParams extends BaseParams {

    /**
     * Either one is null when the page leaves its key out.
     */
    public String message;
    public String webId;

    public String getMessage() {
        return message;
    }

    public String getWebId() {
        return webId;
    }
}
