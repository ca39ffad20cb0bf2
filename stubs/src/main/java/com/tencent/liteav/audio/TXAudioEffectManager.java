// Stand-in for the audio/video engine library; see README.md.
package com.tencent.liteav.audio;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the audio/video engine library: background music. Keeps which music is playing or
 * paused, its seek position and its volumes; plays no sound.
 */
public class TXAudioEffectManager {

    /** One piece of background music: an id chosen by the caller and the file path or URL. */
    public static class AudioMusicParam {
        public int    id;
        public String path;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    private final Map<Integer, AudioMusicParam> musics          = new HashMap<>();
    private final Set<Integer>                  paused          = new HashSet<>();
    private final Map<Integer, Integer>         positions       = new HashMap<>();
    private final Map<Integer, Integer>         playoutVolumes  = new HashMap<>();
    private final Map<Integer, Integer>         publishVolumes  = new HashMap<>();
    private int                                 allMusicVolume  = 100;

    public boolean startPlayMusic(AudioMusicParam param) {
        musics.put(param.id, param);
        paused.remove(param.id);
        positions.put(param.id, 0);
        return true;
    }

    public void stopPlayMusic(int id) {
        musics.remove(id);
        paused.remove(id);
        positions.remove(id);
    }

    public void pausePlayMusic(int id) {
        if (musics.containsKey(id)) {
            paused.add(id);
        }
    }

    public void resumePlayMusic(int id) {
        paused.remove(id);
    }

    public void seekMusicToPosInMS(int id, int pts) {
        if (musics.containsKey(id)) {
            positions.put(id, pts);
        }
    }

    public void setAllMusicVolume(int volume) {
        allMusicVolume = volume;
    }

    public void setMusicPlayoutVolume(int id, int volume) {
        playoutVolumes.put(id, volume);
    }

    public void setMusicPublishVolume(int id, int volume) {
        publishVolumes.put(id, volume);
    }
}
