/*
 * Holds the quality number sent with startLocalAudio; it reads 0 when omitted.
 */
package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of startLocalAudio.
 */
public class LocalAudioParams extends BaseParams {

    public int quality;

    public int getQuality() {
        return quality;
    }
}
