package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of setMusicInfo for music id. A value the page leaves out stays -1, which means "leave unchanged".
 */
public class MusicInfoParams extends BaseParams {

    public int id;
    public int playoutVolume = -1;
    public int position = -1;
    public int publishVolume = -1;
    public int allMusicVolume = -1;

    public int a() {
        return id;
    }

    public int b() {
        return playoutVolume;
    }

    public int c() {
        return position;
    }

    public int d() {
        return publishVolume;
    }

    public int e() {
        return allMusicVolume;
    }
}
