package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of switchCamera: true for the front camera.
 */
public class SwitchCameraParams extends BaseParams {

    /**
     * The front camera is used unless the caller sets false.
     */
    public boolean front = true;

    public boolean isFront() {
        return front;
    }
}
