package com.tencent.tcic.core.model.params.os;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of onGetClassInfo: what the page tells about the class for the logger.
 */
public class GetClassInfoParams extends BaseParams {

    /**
     * sdkAppId reads 0 and webSdkVersion null when the page leaves them out.
     */
    public int sdkAppId;
    public String webSdkVersion;

    public int getSdkAppId() {
        return sdkAppId;
    }

    public String getWebSdkVersion() {
        return webSdkVersion;
    }
}
