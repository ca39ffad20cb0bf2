/*
 * Gson fills these fields from the setLogParams params. A key the page leaves out reads null for
 * the path, 0 for the level and false for both flags.
 */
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

    public String getLogDirPath() {
        return logDirPath;
    }

    public int getLevel() {
        return level;
    }

    public boolean isCompress() {
        return compress;
    }

    public boolean isConsole() {
        return console;
    }
}
