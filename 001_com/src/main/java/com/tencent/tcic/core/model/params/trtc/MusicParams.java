package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of playMusic: music id and the file path or URL.
 */
public class MusicParams extends BaseParams {

    /**
     * The same id is passed in PlayMusicParams to stop, pause or resume this music.
     */
    public int id;
    public String path;

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
