/*
 * Names one remote user by id, together with the stream type chosen for that user; both fields are
 * public and returned unchecked.
 */
package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of setRemoteVideoStreamType.
 */
public class RemoteVideoStreamTypeParams extends BaseParams {

    public String userId;
    public int streamType;

    public String getUserId() {
        return userId;
    }

    public int getStreamType() {
        return streamType;
    }
}
