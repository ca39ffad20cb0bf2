// Stand-in for the audio/video engine library; see README.md.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the audio/video engine library: the engine (one shared instance). It keeps what it
 * is told and answers from that; it sends and receives no media. Events go to the listener on the
 * main thread: entered/exited room, role switched, screen capture started/paused/resumed/stopped,
 * and every 2 s while in a room a statistics snapshot built from the streams it publishes and the
 * remote streams it was asked to show.
 */
public class TRTCCloud {
    private static final String TAG                 = "TRTCCloud";
    private static final int    STATISTICS_INTERVAL = 2000;
    // Nominal figures of a published microphone stream (no audio is encoded).
    private static final int    AUDIO_BITRATE       = 48;
    private static final int    AUDIO_SAMPLE_RATE   = 48000;

    private static TRTCCloud instance;

    /** Margins of the debug view in a user's video view, as fractions of the view. */
    public static class TRTCViewMargin {
        public float leftMargin;
        public float rightMargin;
        public float topMargin;
        public float bottomMargin;

        public TRTCViewMargin(float leftMargin, float rightMargin, float topMargin, float bottomMargin) {
            this.leftMargin = leftMargin;
            this.rightMargin = rightMargin;
            this.topMargin = topMargin;
            this.bottomMargin = bottomMargin;
        }
    }

    /** A remote stream the engine was asked to show. */
    private static class RemoteStream {
        final String             userId;
        final int                streamType;
        final TRTCCloudVideoView view;

        RemoteStream(String userId, int streamType, TRTCCloudVideoView view) {
            this.userId = userId;
            this.streamType = streamType;
            this.view = view;
        }
    }

    private final Context              context;
    private final Handler              mainHandler         = new Handler(Looper.getMainLooper());
    private final TXDeviceManager      deviceManager       = new TXDeviceManager();
    private final TXBeautyManager      beautyManager       = new TXBeautyManager();
    private final TXAudioEffectManager audioEffectManager  = new TXAudioEffectManager();
    private TRTCCloudListener          listener;

    // room
    private TRTCCloudDef.TRTCParams    roomParams;
    private int                        appScene;
    private boolean                    inRoom;
    private long                       sendBytes;
    private boolean                    autoRecvAudio       = true;
    private boolean                    autoRecvVideo       = true;

    // local streams
    private boolean                    localPreview;
    private TRTCCloudVideoView         localView;
    private boolean                    localAudio;
    private int                        audioQuality        = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
    private boolean                    localVideoMuted;
    private boolean                    localAudioMuted;
    private TRTCCloudDef.TRTCVideoEncParam bigEncParam     = new TRTCCloudDef.TRTCVideoEncParam();
    private boolean                    smallStreamEnabled;
    private TRTCCloudDef.TRTCVideoEncParam smallEncParam   = new TRTCCloudDef.TRTCVideoEncParam();
    private TRTCCloudDef.TRTCNetworkQosParam qosParam      = new TRTCCloudDef.TRTCNetworkQosParam();
    private int                        localFillMode;
    private int                        localRotation;
    private int                        localMirror;
    private int                        encoderRotation;
    private boolean                    encoderMirror;
    private int                        gSensorMode;
    private TRTCCloudListener.TRTCVideoRenderListener localRenderListener;

    // screen capture
    private boolean                    screenCapturing;
    private boolean                    screenCapturePaused;
    private int                        screenStreamType;
    private TRTCCloudDef.TRTCVideoEncParam screenEncParam;
    private TRTCCloudDef.TRTCScreenShareParams screenShareParams;

    // remote streams
    private final Map<String, RemoteStream> remoteStreams  = new LinkedHashMap<>();
    private final Map<String, TRTCCloudDef.TRTCRenderParams> remoteRenderParams = new HashMap<>();
    private final Map<String, TRTCCloudListener.TRTCVideoRenderListener> remoteRenderListeners = new HashMap<>();
    private final Map<String, Integer> remoteStreamTypes   = new HashMap<>();
    private final Map<String, Integer> remoteVolumes       = new HashMap<>();
    private final Set<String>          mutedRemoteAudio    = new HashSet<>();
    private final Set<String>          mutedRemoteVideo    = new HashSet<>();
    private boolean                    allRemoteAudioMuted;
    private boolean                    allRemoteVideoMuted;
    private int                        priorRemoteStreamType;

    // audio
    private int                        audioRoute          = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    private int                        captureVolume       = 100;
    private int                        playoutVolume       = 100;
    private int                        systemVolumeType;
    private int                        volumeEvaluationInterval;

    // misc
    private int                        debugViewMode;
    private final Map<String, TRTCViewMargin> debugViewMargins = new HashMap<>();
    private boolean                    speedTesting;

    private final Runnable statisticsTick = new Runnable() {
        @Override
        public void run() {
            if (!inRoom) {
                return;
            }
            TRTCStatistics statistics = buildStatistics();
            if (listener != null) {
                listener.onStatistics(statistics);
            }
            mainHandler.postDelayed(this, STATISTICS_INTERVAL);
        }
    };

    private TRTCCloud(Context context) {
        this.context = context;
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /** Drops the shared instance; it leaves its room (without an exit event) and stops its ticks. */
    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.inRoom = false;
            instance.mainHandler.removeCallbacks(instance.statisticsTick);
            instance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** Runs an event on the main thread, with the listener set at that time. */
    private void post(final ListenerCall call) {
        mainHandler.post(() -> {
            if (listener != null) {
                call.run(listener);
            }
        });
    }

    private interface ListenerCall {
        void run(TRTCCloudListener listener);
    }

    //region room

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        TXCLog.i(TAG, "enterRoom: room " + params.roomId + ", user " + params.userId + ", scene " + scene);
        roomParams = params;
        appScene = scene;
        inRoom = true;
        sendBytes = 0;
        final long start = SystemClock.elapsedRealtime();
        // Always reports success with a positive elapsed time and checks none of the params; the
        // real engine passes a negative error code to onEnterRoom when entering fails.
        post(l -> l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start)));
        mainHandler.removeCallbacks(statisticsTick);
        mainHandler.postDelayed(statisticsTick, STATISTICS_INTERVAL);
    }

    public void exitRoom() {
        TXCLog.i(TAG, "exitRoom");
        inRoom = false;
        mainHandler.removeCallbacks(statisticsTick);
        remoteStreams.clear();
        post(l -> l.onExitRoom(0));
    }

    public void switchRole(int role) {
        TXCLog.i(TAG, "switchRole: " + role);
        if (roomParams != null) {
            roomParams.role = role;
        }
        // Always reports success with code 0 and checks neither role nor room; the real engine
        // passes a nonzero code to onSwitchRole when the switch fails.
        post(l -> l.onSwitchRole(0, ""));
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        this.autoRecvAudio = autoRecvAudio;
        this.autoRecvVideo = autoRecvVideo;
    }

    //endregion

    //region local video

    public void startLocalPreview(boolean frontCamera, TRTCCloudVideoView view) {
        // Only records the request, so the view gets no camera picture; the real engine renders
        // the preview into it.
        deviceManager.switchCamera(frontCamera);
        localPreview = true;
        localView = view;
    }

    public void stopLocalPreview() {
        localPreview = false;
        localView = null;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public void setLocalViewFillMode(int fillMode) {
        localFillMode = fillMode;
    }

    public void setLocalViewRotation(int rotation) {
        localRotation = rotation;
    }

    public void setLocalViewMirror(int mirrorType) {
        localMirror = mirrorType;
    }

    public void setVideoEncoderRotation(int rotation) {
        encoderRotation = rotation;
    }

    public void setVideoEncoderMirror(boolean mirror) {
        encoderMirror = mirror;
    }

    public void setGSensorMode(int mode) {
        gSensorMode = mode;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        bigEncParam = param;
    }

    public void enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam param) {
        smallStreamEnabled = enable;
        smallEncParam = param;
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
        qosParam = param;
    }

    public void setLocalVideoRenderListener(int pixelFormat, int bufferType,
                                            TRTCCloudListener.TRTCVideoRenderListener renderListener) {
        // pixelFormat and bufferType are ignored and the listener is only stored, never called;
        // the real engine delivers each local frame to it.
        localRenderListener = renderListener;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    //endregion

    //region local audio

    public void startLocalAudio(int quality) {
        audioQuality = quality;
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void setAudioQuality(int quality) {
        audioQuality = quality;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void setAudioCaptureVolume(int volume) {
        captureVolume = volume;
    }

    public int getAudioCaptureVolume() {
        return captureVolume;
    }

    public void setAudioPlayoutVolume(int volume) {
        playoutVolume = volume;
    }

    public int getAudioPlayoutVolume() {
        return playoutVolume;
    }

    public void setSystemVolumeType(int type) {
        systemVolumeType = type;
    }

    public void enableAudioVolumeEvaluation(int interval) {
        // Only stores the interval, so no onUserVoiceVolume events follow; the real engine reports
        // volumes at this interval when it is above 0.
        volumeEvaluationInterval = interval;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    //endregion

    //region remote streams

    private static String key(String userId, int streamType) {
        return userId + "_" + streamType;
    }

    public void startRemoteView(String userId, int streamType, TRTCCloudVideoView view) {
        remoteStreams.put(key(userId, streamType), new RemoteStream(userId, streamType, view));
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteStreams.remove(key(userId, streamType));
    }

    public void stopAllRemoteView() {
        remoteStreams.clear();
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
        remoteRenderParams.put(key(userId, streamType), params);
    }

    public void setRemoteVideoRenderListener(String userId, int pixelFormat, int bufferType,
                                             TRTCCloudListener.TRTCVideoRenderListener renderListener) {
        // pixelFormat and bufferType are ignored and the listener is stored per user, never
        // called; the real engine delivers that user's frames to it.
        remoteRenderListeners.put(userId, renderListener);
    }

    public void setRemoteVideoStreamType(String userId, int streamType) {
        remoteStreamTypes.put(userId, streamType);
    }

    public void setPriorRemoteVideoStreamType(int streamType) {
        priorRemoteStreamType = streamType;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        if (mute) {
            mutedRemoteAudio.add(userId);
        } else {
            mutedRemoteAudio.remove(userId);
        }
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        if (mute) {
            mutedRemoteVideo.add(userId);
        } else {
            mutedRemoteVideo.remove(userId);
        }
    }

    public void muteAllRemoteAudio(boolean mute) {
        allRemoteAudioMuted = mute;
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        allRemoteVideoMuted = mute;
    }

    public void setRemoteAudioVolume(String userId, int volume) {
        remoteVolumes.put(userId, volume);
    }

    //endregion

    //region screen capture

    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParam,
                                   TRTCCloudDef.TRTCScreenShareParams shareParams) {
        TXCLog.i(TAG, "startScreenCapture: streamType " + streamType);
        screenStreamType = streamType;
        screenEncParam = encParam;
        screenShareParams = shareParams;
        screenCapturing = true;
        screenCapturePaused = false;
        // Reports the start at once; the real engine first needs the user to allow screen
        // recording and can report an error instead.
        post(TRTCCloudListener::onScreenCaptureStarted);
    }

    public void pauseScreenCapture() {
        if (screenCapturing && !screenCapturePaused) {
            screenCapturePaused = true;
            post(TRTCCloudListener::onScreenCapturePaused);
        }
    }

    public void resumeScreenCapture() {
        if (screenCapturing && screenCapturePaused) {
            screenCapturePaused = false;
            post(TRTCCloudListener::onScreenCaptureResumed);
        }
    }

    public void stopScreenCapture() {
        if (screenCapturing) {
            screenCapturing = false;
            screenCapturePaused = false;
            post(l -> l.onScreenCaptureStopped(0));
        }
    }

    //endregion

    //region misc

    public void showDebugView(int mode) {
        debugViewMode = mode;
    }

    public void setDebugViewMargin(String userId, TRTCViewMargin margin) {
        debugViewMargins.put(userId, margin);
    }

    public void startSpeedTest(int sdkAppId, String userId, String userSig) {
        // The arguments are ignored and no onSpeedTest results ever arrive; the real engine tests
        // its servers and reports each result.
        speedTesting = true;
    }

    public void stopSpeedTest() {
        speedTesting = false;
    }

    public void callExperimentalAPI(String jsonStr) {
        // Only logs the JSON; the real engine carries out the command it names.
        TXCLog.i(TAG, "callExperimentalAPI: " + jsonStr);
    }

    //endregion

    /**
     * A snapshot of what the engine publishes and shows. Network and CPU figures are 0 and remote
     * streams carry no bitrate (no media flows); a local video stream has its encoder's bitrate and
     * frame rate, and a size of 0x0 as no frame is captured.
     */
    private TRTCStatistics buildStatistics() {
        TRTCStatistics statistics = new TRTCStatistics();
        boolean videoOn = localPreview && !localVideoMuted;
        boolean audioOn = localAudio && !localAudioMuted;
        if (localPreview || localAudio) {
            statistics.localArray.add(localStream(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, videoOn ? bigEncParam : null, audioOn));
        }
        if (localPreview && smallStreamEnabled) {
            statistics.localArray.add(localStream(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL, videoOn ? smallEncParam : null, false));
        }
        if (screenCapturing) {
            statistics.localArray.add(localStream(screenStreamType, screenCapturePaused ? null : screenEncParam, false));
        }
        for (RemoteStream stream : remoteStreams.values()) {
            TRTCStatistics.TRTCRemoteStatistics remote = new TRTCStatistics.TRTCRemoteStatistics();
            remote.userId = stream.userId;
            remote.streamType = stream.streamType;
            statistics.remoteArray.add(remote);
        }
        // Bytes sent: the published bitrates (kbps) over one interval.
        for (TRTCStatistics.TRTCLocalStatistics local : statistics.localArray) {
            // Estimated from the set bitrates, not counted from sent data as the real engine does.
            // For example, 900 kbps video plus 48 kbps audio adds 948 * 1000 / 8 * 2000 / 1000 =
            // 237000 bytes each tick.
            sendBytes += (local.videoBitrate + local.audioBitrate) * 1000L / 8 * STATISTICS_INTERVAL / 1000;
        }
        statistics.sendBytes = sendBytes;
        return statistics;
    }

    private static TRTCStatistics.TRTCLocalStatistics localStream(int streamType,
                                                                TRTCCloudDef.TRTCVideoEncParam encParam,
                                                                boolean audio) {
        TRTCStatistics.TRTCLocalStatistics local = new TRTCStatistics.TRTCLocalStatistics();
        local.streamType = streamType;
        if (encParam != null) {
            local.videoBitrate = encParam.videoBitrate;
            local.frameRate = encParam.videoFps;
        }
        if (audio) {
            // These figures stay the same whatever audioQuality was set to; the real engine
            // reports the bitrate and sample rate it actually encodes.
            local.audioBitrate = AUDIO_BITRATE;
            local.audioSampleRate = AUDIO_SAMPLE_RATE;
        }
        return local;
    }
}
