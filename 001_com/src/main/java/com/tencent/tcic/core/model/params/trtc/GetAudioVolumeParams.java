package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of getAudioVolume: which volumes the reply should carry.
 */
public class GetAudioVolumeParams extends BaseParams {

    /**
     * Missing flags read false, so empty params ask for neither volume.
     */
    public boolean captureVolume;
    public boolean playoutVolume;

    public boolean isCaptureVolume() {
        return captureVolume;
    }

    public boolean isPlayoutVolume() {
        return playoutVolume;
    }
}
