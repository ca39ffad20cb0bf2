/*
 * Carries an app id, a user id and a user signature for a speed test; all are public and returned
 * unchanged by their getters.
 */
package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of startSpeedTest.
 */
public class SpeedTestParams extends BaseParams {

    public int sdkAppId;
    public String userId;
    public String userSig;

    public int getSdkAppId() {
        return sdkAppId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserSig() {
        return userSig;
    }
}
