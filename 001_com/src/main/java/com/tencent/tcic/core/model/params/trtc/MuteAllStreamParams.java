package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of the mute actions that take only a flag.
 */
public class MuteAllStreamParams extends BaseParams {

    /**
     * True mutes and false unmutes; false when the caller never sets it.
     */
    public boolean mute;

    public boolean isMute() {
        return mute;
    }
}
