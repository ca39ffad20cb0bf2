package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of callExperimentalAPI: the JSON text handed to the engine.
 */
public class ExperimentalApiParam extends BaseParams {

    /**
     * Must be JSON text inside a string. A nested object here fails to read.
     */
    public String param;

    public String getParam() {
        return param;
    }
}
