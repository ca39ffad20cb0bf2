/*
 * Holds the route number from setAudioRoute; an omitted route reads 0.
 */
package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of setAudioRoute.
 */
public class AudioRouteParams extends BaseParams {

    public int route;

    public int getRoute() {
        return route;
    }
}
