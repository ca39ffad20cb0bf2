package com.tencent.tcic.core.model.params.os;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of openOSBrowser: the URL to open.
 */
public class OpenBrowerParams extends BaseParams {

    /**
     * Null when the page leaves the key out.
     */
    public String url;

    public String getUrl() {
        return url;
    }
}
