package com.tencent.tcic.core.model.params.os;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of getHostAddress: the host name to look up.
 */
public class HostParams extends BaseParams {

    /**
     * Null when the page leaves the key out.
     */
    public String host;

    public String getHost() {
        return host;
    }
}
