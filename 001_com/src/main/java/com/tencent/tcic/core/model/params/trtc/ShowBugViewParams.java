package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of showBugView: the debug view type.
 */
public class ShowBugViewParams extends BaseParams {

    /**
     * Passed on as given; this class checks no value.
     */
    public int showType;

    public int getShowType() {
        return showType;
    }
}
