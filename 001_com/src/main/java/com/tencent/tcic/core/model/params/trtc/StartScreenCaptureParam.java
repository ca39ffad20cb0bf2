package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of startScreenCapture: the encoder settings of the shared screen.
 */
public class StartScreenCaptureParam extends BaseParams {

    public int minVideoBitrate;
    public int videoResolutionMode;
    public int videoBitrate;
    public int videoFps;
    public int videoResolution;
    public boolean enableAdjustRes;

    public int a() {
        return minVideoBitrate;
    }

    public int b() {
        return videoResolutionMode;
    }

    public int c() {
        return videoBitrate;
    }

    public int d() {
        return videoFps;
    }

    public int e() {
        return videoResolution;
    }

    public boolean f() {
        return enableAdjustRes;
    }
}
