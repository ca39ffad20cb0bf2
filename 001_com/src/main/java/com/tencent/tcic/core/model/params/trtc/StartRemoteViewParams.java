/*
 * Names one remote stream by user id and stream type; both fields are public and their getters
 * return them unchanged.
 */
package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of startRemoteView and stopRemoteView.
 */
public class StartRemoteViewParams extends BaseParams {

    public int streamType;
    public String userId;

    public int getStreamType() {
        return streamType;
    }

    public String getUserId() {
        return userId;
    }
}
