/*
 * Carries one remote user's id and a volume for that user as public fields, returned unchanged by
 * getters with no checks.
 */
package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of setRemoteAudioVolume.
 */
public class RemoteAudioVolumeParams extends BaseParams {

    public String userId;
    public int volume;

    public String getUserId() {
        return userId;
    }

    public int getVolume() {
        return volume;
    }
}
