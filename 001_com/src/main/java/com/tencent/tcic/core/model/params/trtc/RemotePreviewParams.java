package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;
import com.tencent.tcic.util.Utils;

/**
 * Params of setRemotePreviewParams and setRemoteSubStreamPreviewParams: how one remote stream is
 * drawn.
 */
public class RemotePreviewParams extends BaseParams {

    public String userId;
    public int streamType;
    public int fillMode;
    public int mirrorType;
    public int rotation;

    /**
     * Sets the stream type.
     */
    public void setStreamType(int streamType) {
        // Lets the same params be pointed at another stream; getTag follows the new type.
        this.streamType = streamType;
    }

    public String getUserId() {
        return userId;
    }

    public int getStreamType() {
        return streamType;
    }

    public int getFillMode() {
        return fillMode;
    }

    public int getMirrorType() {
        return mirrorType;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * The key these params are kept under, the same as Utils.getTag(userId, streamType).
     */
    public String getTag() {
        // Example: user "u1" with stream type 0 gives "u1_0"; a null userId gives "null_0".
        return Utils.getTag(userId, streamType);
    }
}
