package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of the mute actions for one remote user.
 */
public class MuteStreamParams extends BaseParams {

    /**
     * The remote user the mute applies to; mute true mutes, false unmutes.
     */
    public String userId;
    public boolean mute;

    public String getUserId() {
        return userId;
    }

    public boolean isMute() {
        return mute;
    }
}
