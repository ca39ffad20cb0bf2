package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of setAudioVolume. A volume the page leaves out stays -1, which means "leave unchanged".
 */
public class AudioVolumeParams extends BaseParams {

    /**
     * -1 survives only when the key is missing. An explicit value, including 0, replaces it.
     */
    public int captureVolume = -1;
    public int playoutVolume = -1;

    public int getCaptureVolume() {
        return captureVolume;
    }

    public int getPlayoutVolume() {
        return playoutVolume;
    }
}
