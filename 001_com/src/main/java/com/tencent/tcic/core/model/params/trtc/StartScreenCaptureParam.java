/*
 * Plain holder of encoder settings for the shared screen: resolution, resolution mode, frame rate,
 * bitrate and whether resolution may adjust.
 */
package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of startScreenCapture: the encoder settings of the shared screen.
 */
public class StartScreenCaptureParam extends BaseParams {

    /**
     * A separate field from videoBitrate; nothing in this class ties the two values together or
     * orders them.
     */
    public int minVideoBitrate;
    public int videoResolutionMode;
    public int videoBitrate;
    public int videoFps;
    public int videoResolution;
    public boolean enableAdjustRes;

    public int getMinVideoBitrate() {
        return minVideoBitrate;
    }

    public int getVideoResolutionMode() {
        return videoResolutionMode;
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

    public boolean isEnableAdjustRes() {
        return enableAdjustRes;
    }
}
