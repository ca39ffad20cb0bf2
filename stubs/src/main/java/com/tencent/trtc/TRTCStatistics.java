// Stand-in for the audio/video engine library; see README.md.
package com.tencent.trtc;

import java.util.ArrayList;

/**
 * Stand-in for the audio/video engine library: one statistics snapshot (network figures, the local
 * streams published and the remote streams received).
 */
public class TRTCStatistics {
    public int  appCpu;
    public int  systemCpu;
    public int  rtt;
    public int  upLoss;
    public int  downLoss;
    public long sendBytes;
    public long receiveBytes;
    public ArrayList<TRTCLocalStatistics>  localArray  = new ArrayList<>();
    public ArrayList<TRTCRemoteStatistics> remoteArray = new ArrayList<>();

    public static class TRTCLocalStatistics {
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioSampleRate;
        public int audioBitrate;
        public int streamType;
    }

    public static class TRTCRemoteStatistics {
        public String userId;
        public int    finalLoss;
        public int    width;
        public int    height;
        public int    frameRate;
        public int    videoBitrate;
        public int    audioSampleRate;
        public int    audioBitrate;
        public int    streamType;
    }
}
