package com.tencent.tcic.core.model.params.trtc;

import com.tencent.tcic.core.model.params.BaseParams;

/**
 * Params of setMusicInfo for music id. A value the page leaves out stays -1, which means "leave unchanged".
 */
public class MusicInfoParams extends BaseParams {

    /**
     * The id has no "unchanged" value. A missing id reads as 0 and names music 0.
     */
    public int id;
    public int playoutVolume = -1;
    public int position = -1;
    public int publishVolume = -1;
    public int allMusicVolume = -1;

    public int getId() {
        return id;
    }

    public int getPlayoutVolume() {
        return playoutVolume;
    }

    public int getPosition() {
        return position;
    }

    public int getPublishVolume() {
        return publishVolume;
    }

    public int getAllMusicVolume() {
        return allMusicVolume;
    }
}
