/*
 * Wraps the shared TRTCCloud engine for a classroom. initSdk gets the engine and picks a render
 * manager, and enterRoom joins a room using a VideoParam. The enable, start and stop methods drive
 * the camera, microphone, speaker, beauty and preview settings, and mirror mic and camera state
 * into ClassroomState and VideoStatusDispatcher. A single TRTCCloudListener, built in the
 * constructor, logs engine callbacks and forwards most of them to the listener held by the room
 * parameters. Each statistics callback stores the snapshot and advances a tick counter; in the
 * background this counter mutes remote audio after a timeout and posts heartbeats carrying
 * per-stream statistics. initSdk must run before enterRoom and the device calls, and unInitSdk
 * destroys the engine again.
 */
package app.trtc.video;

import app.classroom.ClassroomState;
import app.video.dispatch.VideoStatusDispatcher;
import app.video.render.SameLayerRenderManager;
import app.video.render.SameLayerVideoView;
import app.video.render.VideoRenderManager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.tcic.ITCICVideoContainerInterface;
import com.tencent.tcic.TCICClassConfig;
import com.tencent.tcic.TCICConstants;
import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.callback.Callback;
import com.tencent.tcic.common.http.HttpHandler;
import com.tencent.tcic.common.http.HttpRequest;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.core.Config;
import com.tencent.tcic.core.model.params.trtc.LocalPreviewParams;
import com.tencent.tcic.core.model.params.trtc.RemotePreviewParams;
import com.tencent.tcic.core.render.ui.ITCICVideoView;
import com.tencent.tcic.core.render.ui.TCICNativeUIManager;
import com.tencent.tcic.util.Utils;
import com.tencent.tcic.widgets.TCICTRTCVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * video manager for trtc
 */
public final class TRTCVideoManager {

    public static final String TAG = "TCICTRTCVideoManager";
    /**
     * Engine handle. It is null until initSdk and again after unInitSdk. Most methods check it
     * first and then either return quietly or throw IllegalStateException.
     */
    public TRTCCloud           cloud;

    /**
     * Set by enterRoom. The listener callbacks and reportEvent do nothing while it is null.
     * startPreview, stopPreview, switchCamera and setVideoEncoderParams dereference it, so they
     * rely on enterRoom having run.
     */
    public VideoParam          roomParams;
    /**
     * Built once in the constructor and attached again to each new engine in initSdk, so callbacks
     * keep reaching this object across re-initialisation.
     */
    public TRTCCloudListener   listener;
    public Context             context;
    /**
     * Chosen in initSdk from sameLayerRender. Views returned by getVideoView are cast to
     * SameLayerVideoView or TCICTRTCVideoView according to that flag, so the flag and the manager
     * must agree.
     */
    public VideoRenderManager  renderManager;

    /**
     * Both flags only record the last value passed to enableBeauty and enableSpeaker; they are not
     * read back from the engine.
     */
    public boolean beautyEnabled;
    public boolean speakerEnabled;

    /**
     * Holds the last value given to setLocalPreviewParams, and only when an engine existed at that
     * time.
     */
    public LocalPreviewParams localPreviewParams;
    /**
     * Set by changeBackground. handleTimer applies the mute timeout and sends heartbeats only
     * while this is true.
     */
    public boolean            inBackground         = false;
    /**
     * Latest snapshot from onStatistics. It stays null until the first callback, and
     * buildStatisticsJson then produces an empty object.
     */
    public TRTCStatistics     statistics;
    /**
     * Counts statistics callbacks since the last reset. updateHeartBeat resets it, and so does
     * changeBackground(false) when audio was muted. handleTimer compares it against the timeout.
     */
    public int                idleTicks            = 0;
    /**
     * Counts background ticks since the last heartbeat. It returns to 0 after each send.
     */
    public int                heartbeatTicks       = 0;
    /**
     * Number of ticks between heartbeats. It starts at 1, so the first background tick sends a
     * heartbeat; the heartbeat response can replace it.
     */
    public int                heartbeatInterval    = 1;
    /**
     * Mirrors the last value passed to enableMute. The timer, changeBackground and updateHeartBeat
     * read it to decide whether to mute or unmute.
     */
    public boolean            audioMuted           = false;
    /**
     * Keyed by the tag of each RemotePreviewParams. Only setRemoteStreamPreviewParams fills it,
     * and unInitSdk clears it.
     */
    public Map<String, RemotePreviewParams> remotePreviewParams; // 自定义的预览参数
    /**
     * Defaults to true. initSdk overwrites it from the class config and unInitSdk restores true,
     * so before initSdk it may not match the config.
     */
    public boolean                          sameLayerRender      = true;

    /**
     * Used only when initSdk builds a TCICNativeUIManager, so it must be set before initSdk to
     * take effect.
     */
    public ITCICVideoContainerInterface videoContainer;

    /**
     * The listener is created before any engine exists so initSdk can attach it. The map is
     * created here, and initSdk recreates it only if it has become null.
     */
    public TRTCVideoManager() {
        createListener();
        remotePreviewParams = new HashMap<>();
    }

    public boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public TRTCCloud getCloud() {
        return cloud;
    }

    public VideoRenderManager getRenderManager() {
        return renderManager;
    }

    public TRTCStatistics getStatistics() {
        return statistics;
    }

    /**
     * 后台/前台 切换
     * 回到前台时，若远端音频已静音则恢复；
     * 在后台时由 handleTimer 计时，超时后静音远端音频
     */
    public void changeBackground(final boolean background) {
        Logger.i(TAG, "changeBackGround=>enter " + background);
        inBackground = background;
        // Only the unmute path is handled here. Going into the background does not mute straight
        // away; that waits for the timeout in handleTimer. enableMute throws without an engine, so
        // this path needs one.
        if (!background && audioMuted) {
            idleTicks = 0;
            enableMute(false);
        }
    }

    /**
     * 设置上下文
     */
    public void setContext(Context context) {
        this.context = context;
        // initSdk sets the same log level again after the engine is created.
        TXCLog.setLevel(0);
    }

    /**
     * 设置视频参数
     *
     * @param controlMode     流控模式
     * @param qos             画质偏好
     * @param videoResolution 画面分辨率
     * @param videoFps        画面帧率
     * @param videoBitrate    视频码率
     */
    public void setVideoEncoderParams(final int controlMode,
                                      final int qos,
                                      int videoResolution,
                                      int videoFps,
                                      int videoBitrate) {
        // Needs a live engine and a roomParams set by enterRoom, because orientation comes from
        // isVertical. Neither is checked in this method.
        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();
        encParams.videoResolution = videoResolution;
        encParams.videoFps = videoFps;
        encParams.videoBitrate = videoBitrate;
        // Orientation is taken from the room parameters, not from the device: vertical rooms get
        // mode 1 and all others get 0.
        encParams.videoResolutionMode = roomParams.isVertical() ? 1 : 0;
        cloud.setVideoEncoderParam(encParams);
        // Quality preference and control mode are applied as a separate network QoS setting, after
        // the encoder parameters.
        TRTCCloudDef.TRTCNetworkQosParam qosParams = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParams.preference = qos;
        qosParams.controlMode = controlMode;
        cloud.setNetworkQosParam(qosParams);
    }

    public void setVideoContainer(ITCICVideoContainerInterface videoContainer) {
        this.videoContainer = videoContainer;
    }

    /**
     * 初始化trtc接口
     */
    public void initSdk() {
        // A second initSdk call tears down the previous engine first. That teardown also releases
        // its render manager and clears the stored remote preview parameters.
        if (cloud != null) {
            Logger.i(TAG, "initSDK", null, -2, "engine != null, unInitSdk first");
            unInitSdk();
        }
        Logger.i(TAG, "initSdk", "");
        // sharedInstance returns the process-wide engine. The listener built in the constructor is
        // attached here so its callbacks reach this object.
        cloud = TRTCCloud.sharedInstance(context);
        cloud.setListener(listener);
        TXCLog.setLevel(0);
        // The render mode is read from the class config on every init, so the config must be
        // loaded first. The choice decides which view class each later getVideoView result is cast
        // to.
        sameLayerRender = TCICManager.getInstance().getConfig().getClassConfig().isSameLayerRender();
        if (sameLayerRender) {
            renderManager = new SameLayerRenderManager();
        } else {
            renderManager = new TCICNativeUIManager(videoContainer);
        }
        // The render manager gets the context and this manager before any view is requested from
        // it.
        renderManager.init(context, this);
        // Covers the case where the public map field was set to null from outside.
        if (remotePreviewParams == null) {
            remotePreviewParams = new HashMap<>();
        }
    }

    /**
     * unInit
     */
    public void unInitSdk() {
        // Returns early when no engine exists, so calls after the first teardown only log.
        if (null == cloud) {
            Logger.i(TAG, "unInitSdk", null, 0, "not call initSDK yet");
            return;
        }
        Logger.i(TAG, "unInitSdk", "");
        // The shared engine is destroyed before the render manager is released, and cloud is
        // nulled so the null checks elsewhere see the teardown. roomParams, statistics and the
        // tick counters are left as they are.
        TRTCCloud.destroySharedInstance();
        renderManager.release();
        cloud = null;
        remotePreviewParams.clear();
        // Restores the field default, which lasts until the next initSdk reads the config again.
        sameLayerRender = true;
    }

    /**
     * 加入房间
     */
    public void enterRoom(final VideoParam params) {
        // Entering a room without an engine throws, where the start and stop helpers such as
        // enableMic only log and return.
        if (null == cloud) {
            Logger.e(TAG, "enterRoom", null, -2, "not call initSDK yet");
            throw new IllegalStateException("please call initSDK first.");
        }
        Logger.i(TAG, "enterRoom", params.toString());
        // Stored first because the listener callbacks, reportEvent and the preview methods all
        // read roomParams.
        roomParams = params;
        cloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
        cloud.setPriorRemoteVideoStreamType(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = roomParams.sdkAppId;
        trtcParams.userId = roomParams.userId;
        trtcParams.userSig = roomParams.userSig;
        trtcParams.roomId = roomParams.roomId;
        // The numeric room id is also sent as a decimal string; for example, roomId 1234 gives
        // strRoomId "1234".
        trtcParams.strRoomId = String.valueOf(trtcParams.roomId);
        trtcParams.privateMapKey = roomParams.getPrivateMapKey();
        trtcParams.role = roomParams.role;
        // Writes the room role into the global config, passing the same value for both arguments,
        // before the room is entered.
        TCICManager.getInstance().getConfig().role(params.role, params.role);
        Config config = TCICManager.getInstance().getConfig();
        // Auto-receive of remote audio and video is set before entering, so it applies from the
        // first remote user onward.
        cloud.setDefaultStreamRecvMode(roomParams.isAutoRecvAudio(), roomParams.isAutoRecvVideo());

        // In same-layer mode, local camera frames go through a render listener to the view for
        // this user's big stream rather than to a native view. startPreview relies on this
        // registration having been made.
        if (sameLayerRender) {
            SameLayerVideoView localView = (SameLayerVideoView) renderManager.getVideoView(roomParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            cloud.setLocalVideoRenderListener(2, 3, localView);
        }
        // TV devices get a 1000 ms volume interval and a fixed scene value. Other devices get 500
        // ms and the scene from the room parameters.
        if (TCICConstants.DEVICE_TV.equals(config.getDeviceType())) {
            // 电视端降低音量回调触发的频次
            cloud.enableAudioVolumeEvaluation(1000);
            cloud.enterRoom(trtcParams, 2);
        } else {
            cloud.enableAudioVolumeEvaluation(500);
            cloud.enterRoom(trtcParams, roomParams.getAppScene());
        }
    }

    /**
     * 离开房间
     */
    public void exitRoom() {
        if (null == cloud) {
            return;
        }
        // Stops local audio and preview before leaving but leaves ClassroomState and the
        // dispatcher alone. onExitRoom resets ClassroomState when the engine reports the exit.
        cloud.stopLocalAudio();
        cloud.stopLocalPreview();
        cloud.exitRoom();
    }

    /**
     * 开启和关闭麦克风
     */

    public void enableMic(boolean enable) {
        // Returns quietly without an engine. startAudio would throw in that case, so this check
        // keeps a missing engine from raising here.
        if (null == cloud) {
            Logger.e(TAG, "enableMic", enable + "", -2, "not call initSDK yet");
            return;
        }
        Logger.i(TAG, "enableMxic", "" + enable);
        // startAudio and stopAudio report the event.
        if (enable) {
            startAudioDefault();
        } else {
            stopAudio();
        }
    }

    /**
     * 开启和关闭摄像头
     */
    public void enableCamera(boolean enable) {
        if (null == cloud) {
            Logger.e(TAG, "enableCamera", enable + "", -2, "not call initSDK yet");
            return;
        }
        Logger.i(TAG, "enableCamera", "render checkpoint [4]:" + enable);
        // Enabling reuses the camera side stored in ClassroomState, so the last front or back
        // choice carries over.
        if (enable) {
            startPreview(ClassroomState.getInstance().getFront());
        } else {
            stopPreview();
        }
    }

    /**
     * 开启和关闭美颜
     */
    public void enableBeauty(boolean enable) {
        if (null == cloud) {
            Logger.e(TAG, "enableBeauty", enable + "", -2, "not call initSDK yet");
            throw new IllegalStateException("please call initSDK first.");
        }
        Logger.i(TAG, "enableBeauty", "" + enable);
        beautyEnabled = enable;
        // Both branches set the same style and differ only in the levels. Enabling gives smoothing
        // 5, ruddiness 5 and whiteness 2; disabling sets all three to 0.
        if (enable) {
            final int defaultLevel        = 5;
            final int defaultRuddyLevel   = 5;
            final int defaultIntensity    = 2;
            cloud.getBeautyManager().setBeautyStyle(0);
            cloud.getBeautyManager().setBeautyLevel(defaultLevel);
            cloud.getBeautyManager().setWhitenessLevel(defaultIntensity);
            cloud.getBeautyManager().setRuddyLevel(defaultRuddyLevel);
        } else {
            cloud.getBeautyManager().setBeautyStyle(0);
            cloud.getBeautyManager().setBeautyLevel(0);
            cloud.getBeautyManager().setWhitenessLevel(0);
            cloud.getBeautyManager().setRuddyLevel(0);
        }
    }

    /**
     * 开启和关闭扬声器
     */
    public void enableSpeaker(boolean enable) {
        if (null == cloud) {
            Logger.e(TAG, "enableSpeaker", enable + "", -2, "not call initSDK yet");
            throw new IllegalStateException("please call initSDK first.");
        }
        Logger.i(TAG, "enableSpeaker", "" + enable);
        speakerEnabled = enable;
        // Routing switches only between loudspeaker and earpiece. The event is reported after the
        // route has been changed.
        cloud.setAudioRoute(enable ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
        reportEvent(enable ? "speaker_open" : "speaker_close");
    }

    /**
     * 开启翻转
     */
    public void enableMirror(boolean enable) {
        if (null == cloud) {
            Logger.e(TAG, "enableMirror", enable + "", -2, "not call initSDK yet");
            throw new IllegalStateException("please init trtc first.");
        }
        Logger.i(TAG, "enableMirror", "" + enable);
        // Affects only the local view. Mirroring of the encoded stream is set separately through
        // setLocalPreviewParams.
        cloud.setLocalViewMirror(enable ? TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE : TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE);
    }

    /**
     * 开始本地预览
     */
    public void startPreview(boolean front) {
        if (null == cloud) {
            Logger.e(TAG, "startPreview", "", -2, "not call initSDK yet");
            throw new IllegalStateException("please call initSDK first.");
        }

        // The permission check runs only above API 22, where runtime permissions apply. A missing
        // camera permission is reported to the room listener with an error code, but the preview
        // is still started below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
            if (roomParams != null && roomParams.getTrtcListener() != null) {
                roomParams.getTrtcListener().onError(-1314, "no camera permission", null);
            }
        }

        // Reads roomParams for the user id, so enterRoom must have run.
        ITCICVideoView view = renderManager.getVideoView(roomParams.getUserId(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        Logger.i(TAG, "startPreview", "front: " + front);
        // In same-layer mode the engine starts with no view, frames arrive through the listener
        // registered in enterRoom, and the view's own rendering has to be started as well.
        // Otherwise the native view is passed straight to the engine.
        if (sameLayerRender) {
            cloud.startLocalPreview(front, null);
            ((SameLayerVideoView) view).startRender(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        } else {
            cloud.startLocalPreview(front, (TCICTRTCVideoView) view);
        }
        // ClassroomState and the dispatcher are updated after the engine call, whether or not the
        // permission check failed.
        ClassroomState.getInstance().setCamera(true);
        VideoStatusDispatcher.getInstance().onCameraEnable(true);
        reportEvent("enable_camera");
    }

    /**
     * 关闭本地预览
     */
    public void stopPreview() {
        if (null == cloud) {
            Logger.e(TAG, "stopPreview", "", -2, "not call initSDK yet");
            return;
        }
        Logger.i(TAG, "stopPreview", "");
        // The engine preview stops before the same-layer view stops rendering, matching the
        // reverse of the order in startPreview.
        cloud.stopLocalPreview();
        if (sameLayerRender) {
            ((SameLayerVideoView) renderManager.getVideoView(roomParams.getUserId(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG))
                    .stopRender(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        }
        ClassroomState.getInstance().setCamera(false); // 设置关闭
        VideoStatusDispatcher.getInstance().onCameraEnable(false);
        reportEvent("disable_camera");
    }

    /**
     * 开始本地音频
     */
    public void startAudioDefault() {
        startAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
    }

    /**
     * 开始本地音频
     */
    public void startAudio(int quality) {
        if (null == cloud) {
            Logger.e(TAG, "startAudio", "", -2, "not call initSDK yet");
            throw new IllegalStateException("please call initSDK first.");
        }
        Logger.i(TAG, "startAudio", null);
        // The mic flag in ClassroomState prevents repeats. A second call while the mic is on
        // neither restarts capture nor notifies the dispatcher again, but the event is still
        // reported on every call.
        if (!ClassroomState.getInstance().getMic()) {
            cloud.startLocalAudio(quality);
            ClassroomState.getInstance().setMic(true);
            VideoStatusDispatcher.getInstance().onMicEnable(true);
        }
        reportEvent("enable_mic");
    }

    /**
     * 停止本地音频
     */
    public void stopAudio() {
        if (null == cloud) {
            Logger.e(TAG, "stopAudio", "", -2, "not call initSDK yet");
            return;
        }
        Logger.i(TAG, "stopAudio", null);
        // Mirrors startAudio: capture stops and the dispatcher is notified only if the mic flag
        // was on, and the event is reported every time.
        if (ClassroomState.getInstance().getMic()) {
            cloud.stopLocalAudio();
            ClassroomState.getInstance().setMic(false);
            VideoStatusDispatcher.getInstance().onMicEnable(false);
        }
        reportEvent("disable_mic");
    }

    public void setSystemVolumeType(final int type) {
        if (null == cloud) {
            Logger.e(TAG, "setSystemVolumeType", "" + type, -2, "not call initSDK yet");
            throw new IllegalStateException("please call initSDK first.");
        }
        Logger.i(TAG, "setSystemVolumeType", "" + type);
        cloud.setSystemVolumeType(type);
    }

    /**
     * 静音/取消静音所有远端音频
     */
    public void enableMute(final boolean enable) {
        if (null == cloud) {
            Logger.e(TAG, "enableMute", "" + enable, -2, "not call initSDK yet");
            throw new IllegalStateException("please call initSDK first.");
        }
        Logger.i(TAG, "enableMute", "" + enable);
        // Mutes or unmutes every remote user's audio. audioMuted is updated only after the engine
        // call succeeds, since the call throws without an engine.
        cloud.muteAllRemoteAudio(enable);
        audioMuted = enable;
    }

    /**
     * 获取本地预览参数
     */
    public LocalPreviewParams getLocalPreviewParams() {
        // Returns null until setLocalPreviewParams has stored a value while an engine existed.
        if (localPreviewParams != null) {
            Logger.i(TAG, "getLocalPreviewParams", localPreviewParams.toString());
        }
        return localPreviewParams;
    }

    /**
     * 为其它用户的视频流设定一些局部调整，包括画面预览模式（铺满或适应），是否镜像。
     */
    public void applyRemotePreviewParams(final RemotePreviewParams params) {
        // Without an engine the parameters are dropped, not queued for later.
        if (null == cloud) {
            Logger.i(TAG, "applyRemotePreviewParams", "engine == null");
            return;
        }
        TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
        renderParams.fillMode = params.getFillMode(); // 设置图像填充（画面拉伸）模式
        renderParams.mirrorType = params.getMirrorType(); // 设置图像镜像模式
        renderParams.rotation = params.getRotation(); // 设置图像顺时针旋转角度
        // Unlike setRemoteStreamPreviewParams, this does not store the params.
        cloud.setRemoteRenderParams(params.getUserId(), params.getStreamType(), renderParams);
    }

    /**
     * 开始来自远端用户的画面渲染（通话过程中，可以完成与多个远程用户视频、音频的并发渲染）
     */
    public void startRenderRemoteVideo(final String userId, int streamType) {
        // Requires initSdk to have run, because cloud and renderManager are used here without a
        // null check.
        Logger.i(TAG, "startRenderRemoteVideo",
                "render checkpoint [4]: userId = " + userId + ", streamType = " + streamType);
        ITCICVideoView view = renderManager.getVideoView(userId, streamType);
        // Same-layer mode registers the view as this user's frame listener, starts the remote view
        // with no native view, and then starts the view's rendering. The listener arguments match
        // those used for the local view in enterRoom.
        if (sameLayerRender) {
            cloud.setRemoteVideoRenderListener(userId, 2, 3, (SameLayerVideoView) view);
            cloud.startRemoteView(userId, streamType, null);
            ((SameLayerVideoView) view).startRender(streamType);
        } else {
            cloud.startRemoteView(userId, streamType, (TCICTRTCVideoView) view);
        }
    }

    /**
     * 停止接收来自户'userId'的视频流，并释放界面渲染控件。
     */
    public void stopRenderRemoteVideo(final String userId, int streamType) {
        if (null == cloud) {
            Logger.i(TAG, "stopRenderRemoteVideo", "engine == null");
            return;
        }
        Logger.i(TAG, "stopRenderRemoteVideo", "userId: " + userId + ", streamType: " + streamType);
        ITCICVideoView view = renderManager.getVideoView(userId, streamType);
        // When the render manager has no view for this user and stream, the method returns before
        // telling the engine to stop the remote view.
        if (view == null) {
            Logger.i(TAG, "stopRenderRemoteVideo", userId,
                    -2, "removeVideoView is null");
            return;
        }
        cloud.stopRemoteView(userId, streamType);
        if (sameLayerRender) {
            ((SameLayerVideoView) view).stopRender(streamType);
        }
    }

    /**
     * 设置本地预览参数
     *
     * @param localPreviewParams
     */
    public void setLocalPreviewParams(final LocalPreviewParams localPreviewParams) {
        if (null == cloud) {
            Logger.i(TAG, "setLocalPreviewParams", "engine == null");
            return;
        }
        // Stored before any setting is applied, so getLocalPreviewParams returns it even when
        // every optional field is skipped.
        this.localPreviewParams = localPreviewParams;
        // A value of -1 in an optional field leaves that setting unchanged. For example, fill mode
        // -1 with view rotation 90 changes only the view rotation.
        if (localPreviewParams.getFillMode() != -1) {
            // 设置图像填充（画面拉伸）模式
            cloud.setLocalViewFillMode(localPreviewParams.getFillMode());
        }
        if (localPreviewParams.getViewRotation() != -1) {
            // 设置渲染层的顺时针旋转角度
            Logger.i(TAG, "setLocalPreviewParams", "setLocalViewRotation=>" +
                    localPreviewParams.getViewRotation());
            cloud.setLocalViewRotation(localPreviewParams.getViewRotation());
        }
        if (localPreviewParams.getEncoderRotation() != -1) {
            // 设置编码输出的顺时针旋转角度
            Logger.i(TAG, "setLocalPreviewParams", "getEncoderRotation=>" +
                    localPreviewParams.getEncoderRotation());
            cloud.setVideoEncoderRotation(localPreviewParams.getEncoderRotation());
        }
        if (localPreviewParams.getMirrorType() != -1) {
            // 镜像模式
            cloud.setLocalViewMirror(localPreviewParams.getMirrorType());
        }
        // Encoder mirroring has no skip value and is applied on every call, so callers must always
        // set it as they want it.
        cloud.setVideoEncoderMirror(localPreviewParams.isEncoderMirror());
        if (localPreviewParams.getGSensorMode() != -1) {
            // 设置重力感应适应模式
            cloud.setGSensorMode(localPreviewParams.getGSensorMode());
        }
    }

    /**
     * 为其它用户的视频流设定一些局部调整，包括画面预览模式（铺满或适应），是否镜像。
     *
     * @param remotePreviewParams
     */
    public void setRemoteStreamPreviewParams(final RemotePreviewParams remotePreviewParams) {
        if (null == cloud) {
            Logger.i(TAG, "setRemoteStreamPreviewParams", "engine == null");
            return;
        }
        // Applies the same render settings as applyRemotePreviewParams and then keeps the
        // parameters under their tag. A later call with the same tag replaces the earlier entry.
        TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
        params.fillMode = remotePreviewParams.getFillMode(); // 设置图像填充（画面拉伸）模式
        params.mirrorType = remotePreviewParams.getMirrorType(); // 设置图像镜像模式
        params.rotation = remotePreviewParams.getRotation(); // 设置图像顺时针旋转角度
        cloud.setRemoteRenderParams(remotePreviewParams.getUserId(), remotePreviewParams.getStreamType(), params);
        this.remotePreviewParams.put(remotePreviewParams.getTag(), remotePreviewParams); // 保存远端预览参数
    }

    public RemotePreviewParams getRemotePreviewParams(final String userId, int streamType) {
        // The key is rebuilt from userId and stream type with Utils.getTag, so a lookup finds only
        // entries whose tag is that same string. Missing entries give null.
        String key = Utils.getTag(userId, streamType);
        return remotePreviewParams.get(key);
    }

    /**
     * 更新心跳的个数
     */
    public void updateHeartBeat() {
        Logger.i(TAG, "updateHeartBeat=>enter");
        // Resets the idle counter and lifts any timeout mute, so handleTimer starts counting
        // toward the timeout again from zero.
        idleTicks = 0;
        if (audioMuted) {
            enableMute(false);
        }
    }

    public void onBackground(boolean enable) {
        if (null == cloud) {
            Logger.w(TAG, "onBackground", null, -2, "not call initSDK yet");
            return;
        }
        Logger.i(TAG, "onBackground", "" + enable);
        // Going to the background mutes all remote audio right away, and returning unmutes it;
        // this is separate from the timeout in handleTimer.
        enableMute(enable);
        // The render manager is also told to mute the local side, using the same flag.
        renderManager.muteLocal(enable);
    }

    /**
     * 执行可以实验性接口
     *
     * @param param 执行的参数
     */
    public void callExperimentalApi(String param) {
        // The parameter is logged before the engine check, so calls made without an engine are
        // logged but otherwise ignored.
        Logger.i(TAG, "callExperimentalApi", param);
        if (null == cloud) {
            return;
        }
        cloud.callExperimentalAPI(param);
    }

    /**
     * 释放所有的资源
     */
    public void release() {
        // Only tears down the engine; roomParams and the listener remain in place for a later
        // initSdk.
        unInitSdk();
    }

    /**
     * 停止本地音视频
     */
    public void stopLocalPreviewAndAudio() {
        if (null == cloud) {
            return;
        }
        // Unlike stopPreview and stopAudio, this leaves ClassroomState, the dispatcher and the
        // same-layer views untouched and reports no events.
        cloud.stopLocalPreview();
        cloud.stopLocalAudio();
    }

    /**
     * 切换摄像头
     */
    public void switchCamera(boolean isFront) {
        if (null == cloud) {
            Logger.e(TAG, "switchCamera", null, -2, "not call initSDK yet");
            throw new IllegalStateException("please call initSDK first.");
        }
        if (sameLayerRender) {
            // In same-layer mode the local view stops rendering before the switch and starts again
            // after it. The new side is not written to ClassroomState here.
            SameLayerVideoView view = (SameLayerVideoView) renderManager.getVideoView(roomParams.getUserId(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            view.stopRender(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            cloud.getDeviceManager().switchCamera(isFront);
            view.startRender(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        } else {
            cloud.getDeviceManager().switchCamera(isFront);
        }
        Logger.i(TAG, "switchCamera", null);
    }

    /**
     * Runs once per statistics callback. With a timeout of 7, idleTicks reaches 8 on the eighth
     * callback after a reset; if the app is still in the background with audio unmuted at that
     * point, remote audio is muted.
     */
    private void handleTimer() {
        final int timeout = 7;
        // The increment is evaluated first, so idleTicks grows on every tick, even in the
        // foreground. Entering the background does not reset it, so a count already above 7 mutes
        // on the first background tick.
        if (++idleTicks > timeout && inBackground && !audioMuted) {
            Logger.i(TAG, "handlerTimer", "enable with timeout count: " + idleTicks);
            enableMute(true);
        }
        // Short-circuiting means heartbeatTicks only advances in the background. For example, with
        // an interval of 5 the heartbeat goes out on the fifth background tick and the counter
        // restarts at 0.
        if (inBackground && ++heartbeatTicks >= heartbeatInterval) {
            sendHeartBeat();
            heartbeatTicks = 0;
        }
    }

    /**
     * Builds an object whose RtcInfos array has one record per local or remote stream with a
     * nonzero audio or video bitrate. Returns an empty object when no statistics have arrived.
     */
    private JSONObject buildStatisticsJson() throws JSONException {
        TRTCStatistics stats = getStatistics();
        JSONObject root = new JSONObject();
        if (stats == null) {
            return root;
        }
        JSONArray rtcInfos = new JSONArray();
        for (TRTCStatistics.TRTCLocalStatistics ls : stats.localArray) {
            JSONObject rec = new JSONObject();
            // Local streams with both bitrates at zero are skipped. A stream with audio but no
            // video is reported as type audio with resolution 0x0. For example, width 640, height
            // 360 and video bitrate 800 give "640x360" with the name from streamTypeName.
            if (ls.audioBitrate != 0 || ls.videoBitrate != 0) {
                String type = streamTypeName(ls.streamType);
                String resolution = ls.width + "x" + ls.height;
                if (ls.audioBitrate != 0 && ls.videoBitrate == 0) {
                    // audio only
                    resolution = "0x0";
                    type = "audio";
                }
                // Local records take their user id from the global config rather than from the
                // statistics entry.
                rec.put("UserId", TCICManager.getInstance().getConfig().getUserId());
                rec.put("Resolution", resolution);
                rec.put("StreamType", type);
                rtcInfos.put(rec);
            }
        }
        for (TRTCStatistics.TRTCRemoteStatistics rs : stats.remoteArray) {
            JSONObject rec = new JSONObject();
            String resolution = rs.width + "x" + rs.height;
            int audioBitrate = rs.audioBitrate;
            int videoBitrate = rs.videoBitrate;
            String type = streamTypeName(rs.streamType);
            // Remote streams follow the same rule as local ones: no video and no audio skips the
            // stream, and audio only becomes an audio record at 0x0.
            if (videoBitrate == 0) {
                if (audioBitrate != 0) {
                    resolution = "0x0";
                    type = "audio";
                } else {
                    continue;
                }
            }
            rec.put("UserId", rs.userId);
            rec.put("Resolution", resolution);
            rec.put("StreamType", type);
            rtcInfos.put(rec);
        }
        root.put("RtcInfos", rtcInfos);
        return root;
    }

    private void sendHeartBeat() {
        // Called from handleTimer on the statistics callback. The request is posted through
        // HttpHandler, and the reply is handled in the callback below.
        HttpRequest request = new HttpRequest();
        TCICClassConfig cfg = TCICManager.getInstance().getConfig().getClassConfig();
        String env = cfg.getCoreEnv();
        // A random query value and the class token are added. An empty, prod or release
        // environment uses the default host, and any other environment value is placed into the
        // host name.
        String url = "member/heartbeat?random=" +
                new Random().nextInt(0xffff) + "&token=" + cfg.getToken();
        if (TextUtils.isEmpty(env) || env.equalsIgnoreCase("prod") || env.equalsIgnoreCase("release")) {
            request.setUrl("https://tcic-api.qcloudclass.com/v1/" + url);
        } else {
            request.setUrl("https://tcic-api-" + env + ".qcloudclass.com/v1/" + url);
        }
        try {
            JSONObject root = new JSONObject();
            JSONObject stateReport = buildStatisticsJson();
            // Role is sent as an empty string. The statistics object is nested as a JSON string
            // inside the outer body, not as a JSON object.
            stateReport.put("Role", "");

            root.put("classId", cfg.getClassId());
            root.put("state_report", stateReport.toString());

            // getBytes encodes with the platform default charset.
            request.setData(root.toString().getBytes());

            HttpHandler.getInstance().sendPostRequest(request, new Callback<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject root = new JSONObject(response);
                        // Only a zero error_code updates the interval. A missing key or a reply
                        // that is not JSON raises JSONException, which is caught and logged.
                        if (root.getInt("error_code") == 0) {
                            // The server interval is divided by 2000 to turn it into a tick count,
                            // so the heartbeat spacing assumes about two seconds per statistics
                            // callback. For example, an interval of 10000 gives 5 ticks. Any value
                            // under 2000 gives 0, which still sends on every tick because the
                            // check in handleTimer is >=.
                            int intervalTicks = root.getInt("interval") / 2000;
                            if (intervalTicks != heartbeatInterval) {
                                heartbeatInterval = intervalTicks;
                                Logger.w(TAG, "sendHeartBeat", "update interval: " + intervalTicks);
                            }
                        } else {
                            Logger.w(TAG, "sendHeartBeat", "fail: " + response);
                        }
                    } catch (JSONException e) {
                        Logger.w(TAG, "sendHeartBeat", "parse fail: " + response);
                    }
                }

                @Override
                public void onError(String url, int statusCode, String error) {
                    Logger.w(TAG, "sendHeartBeat", "rsp error: " + statusCode + "," + error);
                }
            });
        } catch (JSONException e) {
            Logger.w(TAG, "sendHeartBeat", "json error: " + e.toString());
        }
    }

    private void createListener() {
        // Each override logs the callback and then forwards it to roomParams.trtcListener when
        // both are set; callbacks that arrive before enterRoom, or with no listener, are only
        // logged. Network quality and volume callbacks are forwarded without logging. onExitRoom,
        // onRemoteUserLeaveRoom and onStatistics also do work of their own.
        listener = new TRTCCloudListener() {
            @Override
            public void onAudioRouteChanged(int newRoute, int oldRoute) {
                Logger.i(TAG, "onAudioRouteChanged", newRoute + ", " + oldRoute);
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onAudioRouteChanged(newRoute, oldRoute);
            }

            @Override
            public void onCameraDidReady() {
                Logger.i(TAG, "onCameraDidReady", "");
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onCameraDidReady();
            }

            @Override
            public void onConnectionLost() {
                Logger.i(TAG, "onConnectionLost", "");
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onConnectionLost();
            }

            @Override
            public void onConnectionRecovery() {
                Logger.i(TAG, "onConnectionRecovery", "");
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onConnectionRecovery();
            }

            @Override
            public void onEnterRoom(long result) {
                Logger.i(TAG, "onEnterRoom", result + "");
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onEnterRoom(result);
            }

            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                Logger.i(TAG, "onError", "", errCode, errMsg);
                if (roomParams == null || roomParams.getTrtcListener() == null) {
                    return;
                }
                roomParams.getTrtcListener().onError(errCode, errMsg, extraInfo);

            }

            @Override
            public void onExitRoom(int reason) {
                Logger.i(TAG, "onExitRoom", "" + reason);
                // ClassroomState is reset before the listener check, so it is cleared even when no
                // listener is set.
                ClassroomState.getInstance().reset();
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onExitRoom(reason);
            }

            @Override
            public void onFirstAudioFrame(String userId) {
                Logger.i(TAG, "onFirstAudioFrame", userId);
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onFirstAudioFrame(userId);

            }

            @Override
            public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                Logger.i(TAG, "onFirstVideoFrame", String.format(Locale.getDefault(),
                        "%s, %d, %d, %d", userId, streamType, width, height));
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onFirstVideoFrame(userId, streamType, width, height);

            }

            @Override
            public void onMicDidReady() {
                Logger.i(TAG, "onMicDidReady", "");
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onMicDidReady();
            }

            @Override
            public void onNetworkQuality(final TRTCCloudDef.TRTCQuality localQuality, final ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onNetworkQuality(localQuality, remoteQuality);
            }

            @Override
            public void onRemoteUserEnterRoom(String userId) {
                Logger.i(TAG, "onRemoteUserEnterRoom", userId);
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onRemoteUserEnterRoom(userId);

            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                Logger.i(TAG, "onRemoteUserLeaveRoom", userId + ", " + reason);
                // Here the listener is optional. The big and sub remote views are stopped for the
                // departing user even when no listener exists, and each stop returns early if no
                // view was created.
                if (roomParams != null && roomParams.trtcListener != null) {
                    roomParams.trtcListener.onRemoteUserLeaveRoom(userId, reason);
                }
                stopRenderRemoteVideo(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
                stopRenderRemoteVideo(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
            }

            @Override
            public void onScreenCapturePaused() {
                Logger.i(TAG, "onScreenCapturePaused", "");
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onScreenCapturePaused();
            }

            @Override
            public void onScreenCaptureResumed() {
                Logger.i(TAG, "onScreenCaptureResumed", "");
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onScreenCaptureResumed();
            }

            @Override
            public void onScreenCaptureStarted() {
                Logger.i(TAG, "onScreenCaptureStarted", "");
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onScreenCaptureStarted();
            }

            @Override
            public void onScreenCaptureStopped(int reason) {
                Logger.i(TAG, "onScreenCaptureStopped", "");
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onScreenCaptureStopped(reason);
            }

            @Override
            public void onSendFirstLocalAudioFrame() {
                Logger.i(TAG, "onSendFirstLocalAudioFrame", "");
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onSendFirstLocalAudioFrame();
            }

            @Override
            public void onSendFirstLocalVideoFrame(int streamType) {
                Logger.i(TAG, "onSendFirstLocalVideoFrame", "streamType: " + streamType);
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onSendFirstLocalVideoFrame(streamType);

            }

            @Override
            public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult result, int finishedCount, int totalCount) {
                // Speed test results are only logged, not forwarded.
                Logger.i(TAG, "onSpeedTest", String.format(Locale.getDefault(),
                        "%s, %d, %d", result.toString(), finishedCount, totalCount));
            }

            @Override
            public void onStatistics(TRTCStatistics trtcStatistics) {
                // The latest snapshot is stored here so the heartbeat can report it. This callback
                // also drives handleTimer, which means the mute timeout and the heartbeat stop
                // when statistics stop arriving.
                statistics = trtcStatistics;
                if (roomParams != null &&
                        roomParams.trtcListener != null) {
                    roomParams.trtcListener.onStatistics(trtcStatistics);
                }
                // handleTimer runs after forwarding, so the listener sees each snapshot before any
                // timeout mute or heartbeat it triggers.
                handleTimer();
            }

            @Override
            public void onSwitchRole(int errCode, String errMsg) {
                Logger.i(TAG, "onSwitchRole", "errCode : " + errCode
                        + ", errMsg : " + errMsg + " role: " + TCICManager.getInstance().getConfig().getToRole());
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onSwitchRole(errCode, errMsg);
            }

            @Override
            public void onTryToReconnect() {
                Logger.i(TAG, "onTryToReconnect", "");
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onTryToReconnect();
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean availableAudio) {
                Logger.i(TAG, "onUserAudioAvailable", userId + ", " + availableAudio);
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onUserAudioAvailable(userId, availableAudio);
            }

            @Override
            public void onUserSubStreamAvailable(String userId, boolean availableSubStream) {
                Logger.i(TAG, "onUserSubStreamAvailable", userId + ", " + availableSubStream);
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onUserSubStreamAvailable(userId, availableSubStream);
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean availableVideo) {
                Logger.i(TAG, "onUserVideoAvailable", userId + ", " + availableVideo);
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onUserVideoAvailable(userId, availableVideo);

            }

            @Override
            public void onUserVoiceVolume(final ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
                if (roomParams == null || roomParams.trtcListener == null) {
                    return;
                }
                roomParams.trtcListener.onUserVoiceVolume(userVolumes, totalVolume);
            }

            @Override
            public void onWarning(int warningCode, String warningMsg, Bundle bundle) {
                Logger.i(TAG, "onWarning", "", warningCode, warningMsg);
                if (roomParams == null ||
                        roomParams.getTrtcListener() == null) {
                    return;
                }
                roomParams.getTrtcListener().onWarning(warningCode, warningMsg, bundle);
            }
        };
    }

    /**
     * Maps a stream type to the label used in heartbeat records. Small gives main_small, sub gives
     * sub, and big or any other value gives main.
     */
    private String streamTypeName(int streamType) {
        switch (streamType) {
            case TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL:
                return "main_small";
            case TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB:
                return "sub";
            default:
                return "main";
        }
    }

    private void reportEvent(String event) {
        // Reporting happens only after enterRoom has set roomParams and while a trtcListener is
        // set; the event itself is passed to eventListener.
        if (roomParams == null || roomParams.trtcListener == null) {
            return;
        }
        roomParams.eventListener.report(event);
    }
}
