package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of stopMusic, pauseMusic and resumeMusic: the music id.
 */
public class PlayMusicParams extends BaseParams {

    /**
     * The id that playMusic was given in MusicParams for the same music.
     */
    public int id;

    public int getId() {
        return id;
    }
}
