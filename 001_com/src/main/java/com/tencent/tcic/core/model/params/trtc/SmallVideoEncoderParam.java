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
    public boolean enable;
    public boolean enableAdjustRes;

    public int a() {
        return videoResolutionMode;
    }

    public int b() {
        return priorStreamType;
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
        return enable;
    }

    public boolean g() {
        return enableAdjustRes;
    }
}
