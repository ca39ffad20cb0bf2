package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of playMusic: music id and the file path or URL.
 */
public class MusicParams extends BaseParams {

    public int id;
    public String path;

    public int a() {
        return id;
    }

    public String d() {
        return path;
    }
}
