/*
 * Plain holder of encoder settings for a second, smaller video stream: resolution, resolution
 * mode, bitrate, frame rate and whether resolution may adjust, plus which stream type to prefer.
 * Every field is public, and getters return the values as they are.
 */
package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of enableEncSmallVideoStream: the small stream's encoder settings and the stream type to pull.
 */
public class SmallVideoEncoderParam extends BaseParams {

    public int videoResolutionMode;
    public int priorStreamType;
    public int videoBitrate;
    public int videoFps;
    public int videoResolution;
    /**
     * Both flags are false unless set, since Java gives unassigned boolean fields no other value.
     */
    public boolean enable;
    public boolean enableAdjustRes;

    public int getVideoResolutionMode() {
        return videoResolutionMode;
    }

    public int getPriorStreamType() {
        return priorStreamType;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public int getVideoResolution() {
        return videoResolution;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isEnableAdjustRes() {
        return enableAdjustRes;
    }
}
