package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of enableAudioVolumeEvaluation: the evaluation interval in ms (0 turns it off).
 */
public class AudioVolumeEvaluationParams extends BaseParams {

    /**
     * A missing interval reads as 0, so it turns evaluation off.
     */
    public int interval;

    public int getInterval() {
        return interval;
    }
}
