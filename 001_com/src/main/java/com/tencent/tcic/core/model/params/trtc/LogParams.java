package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of setLogParams.
 */
public class LogParams extends BaseParams {

    public String logDirPath;
    public int level;
    public boolean compress;
    public boolean console;

    public String a() {
        return logDirPath;
    }

    public int b() {
        return level;
    }

    public boolean c() {
        return compress;
    }

    public boolean d() {
        return console;
    }
}
