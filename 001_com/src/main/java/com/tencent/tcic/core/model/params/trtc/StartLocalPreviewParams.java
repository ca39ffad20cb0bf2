package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of startLocalPreview: true for the front camera.
 */
public class StartLocalPreviewParams extends BaseParams {

    /**
     * The front camera is used unless the caller sets false.
     */
    public boolean front = true;

    public boolean isFront() {
        return front;
    }
}
