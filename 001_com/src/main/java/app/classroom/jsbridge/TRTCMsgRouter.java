/*
 * Routes TRTC audio and video actions that arrive over the JavaScript bridge to the shared
 * TRTCVideoManager and its TRTCCloud, and sends SDK events back as JavaScript calls. handleAction
 * dispatches each action by its name to a handler, which casts the action's params to a typed
 * object and calls the manager or the SDK; some handlers also reply at once through postCallback.
 * Actions whose answer comes later (enterRoom, exitRoom, startScreenCapture) are saved in static
 * fields, so the TRTCCloudListener built by initListener can reply to them when the SDK reports
 * back. Other SDK events go through postTrtcCallback, which calls a JavaScript function only if
 * registerCallBacks stored one under that event name. report sends log messages to the function
 * that registerReport named.
 */
package app.classroom.jsbridge;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.tcic.TCICConstants;
import com.tencent.tcic.TCICInitProvider;
import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.core.Config;
import com.tencent.tcic.core.IEvaluateJsListener;
import com.tencent.tcic.core.model.InteractiveAction;
import com.tencent.tcic.core.model.TRTCCbHead;
import com.tencent.tcic.core.model.jscallback.ReportJsCallback;
import com.tencent.tcic.core.model.jscallback.TrtcCallback;
import com.tencent.tcic.core.model.params.RegisterCallbackParams;
import com.tencent.tcic.core.model.params.ReportFunc;
import com.tencent.tcic.core.model.params.ReportParams;
import com.tencent.tcic.core.model.params.trtc.AudioQualityParams;
import com.tencent.tcic.core.model.params.trtc.AudioRouteParams;
import com.tencent.tcic.core.model.params.trtc.AudioVolumeEvaluationParams;
import com.tencent.tcic.core.model.params.trtc.AudioVolumeParams;
import com.tencent.tcic.core.model.params.trtc.DebugViewMarginParams;
import com.tencent.tcic.core.model.params.trtc.EnterRoomParam;
import com.tencent.tcic.core.model.params.trtc.ExperimentalApiParam;
import com.tencent.tcic.core.model.params.trtc.GetAudioVolumeParams;
import com.tencent.tcic.core.model.params.trtc.LocalAudioParams;
import com.tencent.tcic.core.model.params.trtc.LocalPreviewParams;
import com.tencent.tcic.core.model.params.trtc.LogParams;
import com.tencent.tcic.core.model.params.trtc.MusicInfoParams;
import com.tencent.tcic.core.model.params.trtc.MusicParams;
import com.tencent.tcic.core.model.params.trtc.MuteAllStreamParams;
import com.tencent.tcic.core.model.params.trtc.MuteStreamParams;
import com.tencent.tcic.core.model.params.trtc.PlayMusicParams;
import com.tencent.tcic.core.model.params.trtc.RemoteAudioVolumeParams;
import com.tencent.tcic.core.model.params.trtc.RemotePreviewParams;
import com.tencent.tcic.core.model.params.trtc.RemoteVideoStreamTypeParams;
import com.tencent.tcic.core.model.params.trtc.ShowBugViewParams;
import com.tencent.tcic.core.model.params.trtc.SmallVideoEncoderParam;
import com.tencent.tcic.core.model.params.trtc.SpeedTestParams;
import com.tencent.tcic.core.model.params.trtc.StartLocalPreviewParams;
import com.tencent.tcic.core.model.params.trtc.StartRemoteViewParams;
import com.tencent.tcic.core.model.params.trtc.StartScreenCaptureParam;
import com.tencent.tcic.core.model.params.trtc.SwitchCameraParams;
import com.tencent.tcic.core.model.params.trtc.SwitchRoleParams;
import com.tencent.tcic.core.model.params.ui.UserIDParam;
import com.tencent.tcic.core.trtc.ITCICEventListener;
import com.tencent.tcic.core.trtc.ScreenCaptureService;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import app.classroom.ClassroomState;
import app.trtc.video.TRTCVideoManager;
import app.trtc.video.VideoParam;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the router for TRTC bridge actions and, through ITCICEventListener, as the receiver of
 * report messages. Each instance owns one TRTCCloudListener, but the saved actions are static, so
 * they are shared by every instance and hold the action that was saved last.
 */
public class TRTCMsgRouter extends BaseJsMsgRouter implements ITCICEventListener {
    public static final String TAG = "TCICTRTCMsgRouter";

    /**
     * Taken from the TCICManager singleton in the constructor. Most handlers reach the SDK through
     * its getCloud(); room entry, camera, local audio and remote rendering go through the
     * manager's own methods.
     */
    public final TRTCVideoManager videoManager;

    /**
     * Set by the enterRoom case. onEnterRoom replies to it, and onSwitchRole reads its
     * EnterRoomParam to get appScene.
     */
    public static InteractiveAction enterAction;
    /**
     * Set by the exitRoom case before the exit starts. onExitRoom replies to it with code 0 and
     * puts the SDK reason in the data.
     */
    public static InteractiveAction exitAction;
    /**
     * The startScreenCapture case stores the same action in both screen-capture fields.
     * onScreenCaptureStarted replies success through this one, while onError (for the one code it
     * checks) and onScreenCaptureStopped reply failure with -1 through startScreenCaptureAction.
     */
    public static InteractiveAction screenCaptureAction;
    public static InteractiveAction startScreenCaptureAction;
    /**
     * Built by initListener during construction and handed to the video manager inside the
     * VideoParam in handleEnterRoom. This field belongs to the instance, unlike the static saved
     * actions.
     */
    public TRTCCloudListener trtcListener;

    /**
     * The listener callbacks use these static getters to find the action they must reply to. Each
     * returns null until handleAction has saved the matching action, because a static field starts
     * out null.
     */
    public static InteractiveAction getEnterAction() {
        return enterAction;
    }

    public static InteractiveAction getExitAction() {
        return exitAction;
    }

    public static InteractiveAction getScreenCaptureAction() {
        return screenCaptureAction;
    }

    public static InteractiveAction getStartScreenCaptureAction() {
        return startScreenCaptureAction;
    }

    public TRTCMsgRouter(IEvaluateJsListener jsListener) {
        super(jsListener);
        videoManager = TCICManager.getInstance().getVideoManager();
        // initListener runs in the constructor, so trtcListener already exists when a later
        // enterRoom action passes it to the video manager.
        initListener();
    }

    //region 静音
    private void handleMuteLocalAudio(InteractiveAction action) {
        // Every handler casts action.getParams() to the params type that belongs to its action name. If
        // the bridge sends the wrong payload for a name, the cast throws ClassCastException and
        // nothing here catches it.
        MuteAllStreamParams muteAllStreamParams = (MuteAllStreamParams) action.getParams();
        // The flag goes straight to the SDK. The six mute handlers here differ only in the params
        // type they cast to and the TRTCCloud mute method they call; the two per-user handlers
        // also pass the remote userId.
        videoManager.getCloud().muteLocalAudio(muteAllStreamParams.isMute());
    }

    private void handleMuteLocalVideo(InteractiveAction action) {
        MuteAllStreamParams muteAllStreamParams = (MuteAllStreamParams) action.getParams();
        videoManager.getCloud().muteLocalVideo(muteAllStreamParams.isMute());
    }

    private void handleMuteAllRemoteAudio(InteractiveAction action) {
        MuteAllStreamParams muteAllStreamParams = (MuteAllStreamParams) action.getParams();
        videoManager.getCloud().muteAllRemoteAudio(muteAllStreamParams.isMute());
    }

    private void handleMuteAllRemoteVideo(InteractiveAction action) {
        MuteAllStreamParams muteAllStreamParams = (MuteAllStreamParams) action.getParams();
        videoManager.getCloud().muteAllRemoteVideoStreams(muteAllStreamParams.isMute());
    }

    private void handleMuteRemoteAudio(InteractiveAction action) {
        MuteStreamParams muteStreamParams = (MuteStreamParams) action.getParams();
        // The userId selects a single remote user, while handleMuteAllRemoteAudio above covers
        // every remote user with a separate SDK call.
        videoManager.getCloud().muteRemoteAudio(muteStreamParams.getUserId(), muteStreamParams.isMute());
    }

    private void handleMuteRemoteVideoStream(InteractiveAction action) {
        MuteStreamParams muteStreamParams = (MuteStreamParams) action.getParams();
        videoManager.getCloud().muteRemoteVideoStream(muteStreamParams.getUserId(), muteStreamParams.isMute());
    }

    //endregion 静音

    private void handleGetTrtcStats(InteractiveAction action) {
        try {
            // Replies with code 0 and the summary from buildStatisticsJson. If building it throws
            // JSONException, the error is logged with code -2 and no reply is sent, so the
            // JavaScript side gets no answer for this call.
            postCallback(action, 0, "", buildStatisticsJson());
        } catch (JSONException e) {
            Logger.e(TAG, action.getHead().getAction(), action.getParamsString(), -2, "JSONException happened", e);
        }
    }

    private JSONObject buildStatisticsJson() throws JSONException {
        // Statistics come from the video manager, not from a fresh SDK query. When the manager has
        // none, an empty object is returned, so the reply then has no RtcInfos key at all.
        TRTCStatistics statistics = videoManager.getStatistics();
        JSONObject result = new JSONObject();
        if (statistics == null) {
            return result;
        }

        JSONArray rtcInfos = new JSONArray();

        String userId;
        String resolution;
        String streamType;
        // Audio-only entries use these two strings in place of the resolution and the stream type,
        // so the JavaScript side sees them with resolution 0x0 and type audio.
        String emptyResolution = "0x0";
        String streamTypeAudio = "audio";

        //local statistics
        for (TRTCStatistics.TRTCLocalStatistics obj : statistics.localArray) {
            JSONObject item = new JSONObject();
            // A local stream with neither audio nor video bitrate is left out. Example:
            // audioBitrate 48 and videoBitrate 0 give Resolution 0x0 and StreamType audio.
            // audioBitrate 48 and videoBitrate 900 on the main stream at 1280x720 give 1280x720
            // and main.
            if (obj.audioBitrate == 0 && obj.videoBitrate == 0) {
                continue;
            }
            streamType = streamTypeName(obj.streamType);

            resolution = obj.width + "x" + obj.height;

            //no video
            if (obj.audioBitrate != 0 && obj.videoBitrate == 0) {
                resolution = emptyResolution;
                streamType = streamTypeAudio;
            }

            // Each local entry is labelled with the userId that handleEnterRoom stored in Config.
            userId = TCICManager.getInstance().getConfig().getUserId();

            item.put("UserId", userId);
            item.put("Resolution", resolution);
            item.put("StreamType", streamType);

            rtcInfos.put(item);
        }

        //remote statistics
        for (TRTCStatistics.TRTCRemoteStatistics obj : statistics.remoteArray) {
            JSONObject item = new JSONObject();

            resolution = obj.width + "x" + obj.height;

            int audioBitrate = obj.audioBitrate;
            int videoBitrate = obj.videoBitrate;

            streamType = streamTypeName(obj.streamType);

            //no video
            if (videoBitrate == 0) {
                if (audioBitrate == 0) {
                    Log.i(TAG, "getTRTCInfoObject: no stream available");
                    continue;
                }
                resolution = emptyResolution;
                streamType = streamTypeAudio;
            }
            item.put("UserId", obj.userId);
            item.put("Resolution", resolution);
            item.put("StreamType", streamType);
            rtcInfos.put(item);
        }

        // Once statistics exist, RtcInfos is always present, as an empty array when every entry
        // was skipped.
        result.put("RtcInfos", rtcInfos);

        return result;
    }

    // 1 为小流，2 为辅流，其余为主流
    private String streamTypeName(int code) {
        String result;
        // Any code other than the small and sub types, including unknown values, falls into the
        // default and is named main.
        switch (code) {
            case TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL:
                result = "main_small";
                break;
            case TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB:
                result = "sub";
                break;
            default:
                result = "main";
                break;
        }
        return result;
    }

    private void handleSetVideoEncoderParam(InteractiveAction action) {
        // The bridge payload is already the SDK's TRTCVideoEncParam, so it is passed on unchanged.
        // handleEnableSmallVideoStream, by contrast, builds one from its own params type.
        TRTCCloudDef.TRTCVideoEncParam videoEncParam = (TRTCCloudDef.TRTCVideoEncParam) action.getParams();
        videoManager.getCloud().setVideoEncoderParam(videoEncParam);
    }

    private void handleEnableSmallVideoStream(SmallVideoEncoderParam smallVideoEncoderParam) {
        // A new encoder param is filled field by field, and fields not copied here keep the values
        // the SDK class is created with. This one action both turns the small stream on or off and
        // sets the preferred remote stream type.
        TRTCCloudDef.TRTCVideoEncParam videoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
        videoEncParam.videoResolution = smallVideoEncoderParam.getVideoResolution();
        videoEncParam.enableAdjustRes = smallVideoEncoderParam.isEnableAdjustRes();
        videoEncParam.videoBitrate = smallVideoEncoderParam.getVideoBitrate();
        videoEncParam.videoFps = smallVideoEncoderParam.getVideoFps();
        videoEncParam.videoResolutionMode = smallVideoEncoderParam.getVideoResolutionMode();
        videoManager.getCloud().enableEncSmallVideoStream(smallVideoEncoderParam.isEnable(), videoEncParam);
        // This preference is sent even when isEnable() is false, so turning the small stream off
        // still changes the prior remote stream type.
        videoManager.getCloud().setPriorRemoteVideoStreamType(smallVideoEncoderParam.getPriorStreamType());
    }

    private void handleSetNetworkQosParam(InteractiveAction action) {
        // Works like handleSetVideoEncoderParam: the payload must already be the SDK's
        // TRTCNetworkQosParam.
        TRTCCloudDef.TRTCNetworkQosParam qosParam = (TRTCCloudDef.TRTCNetworkQosParam) action.getParams();
        videoManager.getCloud().setNetworkQosParam(qosParam);
    }

    private void handleSetRemoteVideoStreamType(InteractiveAction action) {
        RemoteVideoStreamTypeParams remoteVideoStreamTypeParams =
                (RemoteVideoStreamTypeParams) action.getParams();
        // Chooses which stream is fetched for one remote user. streamType is an SDK stream type
        // code of the same kind that streamTypeName names.
        videoManager.getCloud().setRemoteVideoStreamType(remoteVideoStreamTypeParams.getUserId(),
                remoteVideoStreamTypeParams.getStreamType());
    }

    @Override
    public void handleAction(final InteractiveAction action) {
        // The base router handles the action first, and the switch then dispatches on its name. A
        // null name makes the String switch throw NullPointerException. An unknown name only logs
        // a warning with code -2 and sends no reply.
        super.handleAction(action);
        String actionName = action.getHead().getAction();
        switch (actionName) {
            case "initSDK":
                videoManager.initSdk();
                break;
            case "registerCallBacks":
                // Stores the map from event name to function that postTrtcCallback looks up. Until
                // this action arrives, every event sent through postTrtcCallback is dropped with
                // an error log.
                TCICManager.getInstance().getConfig().setRegisterCallbackParams((RegisterCallbackParams) action.getParams());
                break;
            case "uninitSDK":
                videoManager.unInitSdk();
                break;
            case "setVideoEncoderParam":
                handleSetVideoEncoderParam(action);
                break;
            case "setAudioQuality":
                handleSetAudioQuality(action);
                break;
            case "setNetworkQosParam":
                handleSetNetworkQosParam(action);
                break;
            case "enableEncSmallVideoStream":
                handleEnableSmallVideoStream((SmallVideoEncoderParam) action.getParams());
                break;
            case "setRemoteVideoStreamType":
                handleSetRemoteVideoStreamType(action);
                break;
            case "enterRoom":
                Log.i(TAG, "handleAction=>save action: " + action);
                // Saved before entry starts, so that onEnterRoom, which runs later on the SDK
                // listener, replies to this action.
                enterAction = action;
                handleEnterRoom(action);
                break;
            case "exitRoom":
                // Saved before the room exit starts, so that onExitRoom replies to this action.
                exitAction = action;
                videoManager.exitRoom();
                break;
            case "showBugView":
                handleShowBugView(action);
                break;
            case "setDebugViewMargin":
                handleSetDebugViewMargin(action);
                break;
            case "getSDKVersion":
                handleGetSdkVersion(action);
                break;
            case "setLogParams":
                handleSetLogParams(action);
                break;
            case "switchRole":
                handleSwitchRole(action);
                break;
            case "startLocalPreview":
                StartLocalPreviewParams startLocalPreviewParams =
                        (StartLocalPreviewParams) action.getParams();
                // The facing choice is written into the shared ClassroomState, not passed to
                // enableCamera, and it is written before the camera is enabled.
                ClassroomState.getInstance().setFront(startLocalPreviewParams.isFront());
                videoManager.enableCamera(true);
                break;
            case "switchCamera":
                SwitchCameraParams switchCameraParams = (SwitchCameraParams) action.getParams();
                handleSwitchCamera(switchCameraParams);
                break;
            case "setLocalPreviewParams":
                LocalPreviewParams localPreviewParams = (LocalPreviewParams) action.getParams();
                handleSetLocalPreviewParams(localPreviewParams);
                break;
            case "stopLocalPreview":
                videoManager.enableCamera(false);
                break;
            case "muteLocalVideo":
                handleMuteLocalVideo(action);
                break;
            case "startLocalAudio":
                LocalAudioParams localAudioParams = (LocalAudioParams) action.getParams();
                handleStartLocalAudio(localAudioParams);
                break;
            case "stopLocalAudio":
                videoManager.stopAudio();
                break;
            case "muteLocalAudio":
                handleMuteLocalAudio(action);
                break;
            case "startRemoteView":
                handleStartRemoteView(action);
                break;
            case "setRemotePreviewParams":
                handleSetRemotePreviewParams(action);
                break;
            case "stopRemoteView":
                handleStopRemoteView(action);
                break;
            case "stopAllRemoteView":
                handleStopAllRemoteView();
                break;
            case "muteRemoteVideoStream":
                handleMuteRemoteVideoStream(action);
                break;
            case "muteAllRemoteVideoStreams":
                handleMuteAllRemoteVideo(action);
                break;
            case "muteRemoteAudio":
                handleMuteRemoteAudio(action);
                break;
            case "muteAllRemoteAudio":
                handleMuteAllRemoteAudio(action);
                break;
            case "setRemoteAudioVolume":
                handleSetRemoteAudioVolume(action);
                break;
            case "startRemoteSubStreamView":
                handleStartRemoteSubStreamView(action);
                break;
            case "stopRemoteSubStreamView":
                handleStopRemoteSubStreamView(action);
                break;
            case "setRemoteSubStreamPreviewParams":
                handleSetRemoteSubStreamPreviewParams(action);
                break;
            case "playMusic":
                handlePlayMusic(action);
                break;
            case "setMusicInfo":
                handleSetMusicInfo(action);
                break;
            case "stopMusic":
                handleStopMusic(action);
                break;
            case "pauseMusic":
                handlePauseMusic(action);
                break;
            case "resumeMusic":
                handleResumeMusic(action);
                break;
            case "startSpeedTest":
                handleStartSpeedTest(action);
                break;
            case "stopSpeedTest":
                handleStopSpeedTest();
                break;
            case "enableAudioVolumeEvaluation":
                handleEnableAudioVolumeEvaluation(action);
                break;
            case "getTRTCStats":
                handleGetTrtcStats(action);
                break;
            case "registerReport":
                // Keeps the whole action. report later casts its params to ReportFunc to get the
                // JavaScript function name, and builds its callback around this action.
                TCICManager.getInstance().getConfig().setReportAction(action);
                break;
            case "setAudioRoute":
                handleSetAudioRoute(action);
                break;
            case "setAudioVolume":
                handleSetAudioVolume(action);
                break;
            case "getAudioVolume":
                handleGetAudioVolume(action);
                break;
            case "callExperimentalAPI":
                handleCallExperimentalApi(action);
                break;
            case "startScreenCapture":
                handleStartScreenCapture(action);
                // Both fields are set after the capture call and hold the same action. The
                // listener callbacks decide which of the two each outcome replies to.
                screenCaptureAction = action;
                startScreenCaptureAction = action;
                break;
            case "stopScreenCapture":
                handleStopScreenCapture(action);
                break;
            case "pauseScreenCapture":
                handlePauseScreenCapture(action);
                break;
            case "resumeScreenCapture":
                handleResumeScreenCapture(action);
                break;
            case "classHeartBeat":
                // The heartbeat is handed to the video manager, and no reply is sent.
                videoManager.updateHeartBeat();
                break;
            case "isSupportScreenCapture":
                handleIsSupportScreenCapture(action);
                break;
            default:
                Logger.w(TAG, "handleAction", actionName, -2, "not support action");
                break;
        }
    }

    //region classroom

    public void handleEnterRoom(InteractiveAction action) {
        // Config is written before entry. Every listener callback reads getUserId() from Config,
        // so events are then labelled with the user who is entering now.
        EnterRoomParam enterRoomParam = (EnterRoomParam) action.getParams();

        TCICManager.getInstance()
                .getConfig()
                .setSdkAppId(enterRoomParam.getSdkAppId())
                .setClassId(enterRoomParam.getClassId())
                .setUserId(enterRoomParam.getUserId())
                .setUserSig(enterRoomParam.getUserSig());

        // VideoParam carries this router as the event listener and trtcListener for SDK callbacks.
        // classId is used as the room id, privateMapKey is empty and vertical is false on every
        // entry, and role, scene, fps and resolution come from the payload.
        VideoParam videoParam = new VideoParam.VideoParamBuilder()
                .setSdkAppId(enterRoomParam.getSdkAppId())
                .setRoomId(enterRoomParam.getClassId())
                .setUserId(enterRoomParam.getUserId())
                .setUserSig(enterRoomParam.getUserSig())
                .setPrivateMapKey("")
                .setVertical(false)
                .setEventListener(this)
                .setTrtcListener(trtcListener)
                .setRole(enterRoomParam.getRole())
                .setAppScene(enterRoomParam.getAppScene())
                .setFps(enterRoomParam.getFps())
                .setResolution(enterRoomParam.getResolution())
                .build();

        Logger.i(TAG, "enterClassroom", videoParam.toString());
        videoManager.enterRoom(videoParam);
    }

    //endregion

    private void handleGetSdkVersion(InteractiveAction action) {
        try {
            JSONObject param = new JSONObject();
            // The version string is fixed in this code, not read from the SDK.
            param.put("version", "8.7.10102");
            postCallback(action, 0, "", param);
        } catch (JSONException e) {
            Logger.e(TAG, action.getHead().getAction(), action.getParamsString(), -2, "JSONException happened", e);
        }
    }

    private void handleSetLogParams(InteractiveAction action) {
        LogParams logParams = (LogParams) action.getParams();
        // These are static calls on TXCLog, applied in this order, so they are tied neither to the
        // room nor to this router instance.
        TXCLog.setLevel(logParams.getLevel());
        TXCLog.setConsoleEnabled(logParams.isConsole());
        TXCLog.setLogCompressEnabled(logParams.isCompress());
        TXCLog.setLogDirPath(logParams.getLogDirPath());
    }

    private void handleSwitchRole(InteractiveAction action) {
        SwitchRoleParams switchRoleParams = (SwitchRoleParams) action.getParams();
        // Stores this action's callback under the key onSwitchRole with a trailing space. The
        // listener's onSwitchRole passes that same string to postTrtcCallback, so the event
        // reaches this caller. The callback map is read here without a null check, so
        // registerCallBacks must have been handled first.
        TCICManager.getInstance().getConfig().getRegisterCallbackParams().getCallbacks().put("onSwitchRole ", action.getCallback());
        Config config = TCICManager.getInstance().getConfig();
        // Config receives its current target role and the requested role before the SDK call.
        // onSwitchRole later reports getFromRole and getToRole from the same Config.
        config.role(config.getToRole(), switchRoleParams.getRole());
        videoManager.getCloud().switchRole(switchRoleParams.getRole());
    }

    private void handleSwitchCamera(SwitchCameraParams switchCameraParams) {
        videoManager.switchCamera(switchCameraParams.isFront());
    }

    private void handleSetLocalPreviewParams(LocalPreviewParams localPreviewParams) {
        videoManager.setLocalPreviewParams(localPreviewParams);
    }

    private void handleStartLocalAudio(LocalAudioParams localAudioParams) {
        videoManager.startAudio(localAudioParams.getQuality());
    }

    private void handleStartRemoteView(InteractiveAction action) {
        StartRemoteViewParams startRemoteViewParams = (StartRemoteViewParams) action.getParams();
        String userId = startRemoteViewParams.getUserId();
        // streamType selects which stream of that user is rendered. The sub-stream handlers below
        // make the same manager call with the type fixed.
        int streamType = startRemoteViewParams.getStreamType();
        videoManager.startRenderRemoteVideo(userId, streamType);
    }

    private void handleSetRemotePreviewParams(InteractiveAction action) {
        RemotePreviewParams remotePreviewParams = (RemotePreviewParams) action.getParams();
        videoManager.setRemoteStreamPreviewParams(remotePreviewParams);
    }

    private void handleStopRemoteView(InteractiveAction action) {
        // Stop uses the same params class as start, so the JavaScript side sends the same userId
        // and streamType it used to start.
        StartRemoteViewParams stopRemoteViewParams = (StartRemoteViewParams) action.getParams();
        videoManager.stopRenderRemoteVideo(stopRemoteViewParams.getUserId(), stopRemoteViewParams.getStreamType());
    }

    private void handleStopAllRemoteView() {
        // Unlike stopRemoteView, this goes straight to the SDK instead of through the video
        // manager.
        videoManager.getCloud().stopAllRemoteView();
    }

    private void handleSetRemoteAudioVolume(InteractiveAction action) {
        RemoteAudioVolumeParams remoteAudioVolumeParams =
                (RemoteAudioVolumeParams) action.getParams();
        videoManager.getCloud().setRemoteAudioVolume(remoteAudioVolumeParams.getUserId(),
                remoteAudioVolumeParams.getVolume());
    }

    //region substream

    private void handleStartRemoteSubStreamView(InteractiveAction action) {
        // This is the sub-stream view for the same user. The type is forced to
        // TRTC_VIDEO_STREAM_TYPE_SUB, whatever the payload asks for.
        String userId = ((UserIDParam) action.getParams()).getUserId();
        videoManager.startRenderRemoteVideo(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
    }

    private void handleStopRemoteSubStreamView(InteractiveAction action) {
        String userId = ((UserIDParam) action.getParams()).getUserId();
        videoManager.stopRenderRemoteVideo(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
    }

    private void handleSetRemoteSubStreamPreviewParams(InteractiveAction action) {
        RemotePreviewParams remotePreviewParams = (RemotePreviewParams) action.getParams();
        // The payload object itself is switched to the sub type before it is passed on, so any
        // streamType the JavaScript side sent is replaced.
        remotePreviewParams.setStreamType(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
        videoManager.setRemoteStreamPreviewParams(remotePreviewParams);
    }

    //endregion

    private void handleShowBugView(InteractiveAction action) {
        ShowBugViewParams showBugViewParams = (ShowBugViewParams) action.getParams();
        videoManager.getCloud().showDebugView(showBugViewParams.getShowType());
    }

    private void handleSetDebugViewMargin(InteractiveAction action) {
        DebugViewMarginParams paras = (DebugViewMarginParams) action.getParams();
        // The argument order of TRTCViewMargin is fixed by the SDK constructor. The accessors are
        // read as left, right, top, bottom to match it.
        TRTCCloud.TRTCViewMargin margin = new TRTCCloud.TRTCViewMargin(paras.getLeft(),
                paras.getRight(),
                paras.getTop(),
                paras.getBottom());
        videoManager.getCloud().setDebugViewMargin(paras.getUserId(), margin);
    }

    private void handleCallExperimentalApi(InteractiveAction action) {
        ExperimentalApiParam experimentalApiParam = (ExperimentalApiParam) action.getParams();
        // The payload's parameter string goes to the SDK unchanged. Nothing here checks its
        // content or sends a result back.
        videoManager.getCloud().callExperimentalAPI(experimentalApiParam.getParam());
    }

    private void handleSetAudioQuality(InteractiveAction action) {
        AudioQualityParams audioQualityParams =
                (AudioQualityParams) action.getParams();
        videoManager.getCloud().setAudioQuality(audioQualityParams.getQuality());
    }

    private void handleSetAudioRoute(InteractiveAction action) {
        AudioRouteParams audioRouteParams =
                (AudioRouteParams) action.getParams();
        videoManager.getCloud().setAudioRoute(audioRouteParams.getRoute());
    }

    private void handleSetAudioVolume(InteractiveAction action) {
        AudioVolumeParams audioVolumeParams =
                (AudioVolumeParams) action.getParams();
        // A negative value leaves that volume unchanged, so one action can set either volume or
        // both. Example: captureVolume -1 and playoutVolume 80 change only the playout volume.
        if (audioVolumeParams.getCaptureVolume() >= 0) {
            videoManager.getCloud().setAudioCaptureVolume(audioVolumeParams.getCaptureVolume());
        }
        if (audioVolumeParams.getPlayoutVolume() >= 0) {
            videoManager.getCloud().setAudioPlayoutVolume(audioVolumeParams.getPlayoutVolume());
        }
    }

    private void handleGetAudioVolume(InteractiveAction action) {
        GetAudioVolumeParams getAudioVolumeParams =
                (GetAudioVolumeParams) action.getParams();
        JSONObject data = new JSONObject();
        try {
            // Each volume is read only when its flag is set. With both flags false, the reply is
            // still sent with code 0 and an empty data object.
            if (getAudioVolumeParams.isCaptureVolume()) {
                data.put("captureVolume", videoManager.getCloud().getAudioCaptureVolume());
            }
            if (getAudioVolumeParams.isPlayoutVolume()) {
                data.put("playoutVolume", videoManager.getCloud().getAudioPlayoutVolume());
            }
            postCallback(action, 0, "", data);
        } catch (JSONException e) {
            Logger.e(TAG, action.getHead().getAction(), action.getParamsString(), -2, "JSONException happened", e);
        }
    }

    //region audio

    private void handleEnableAudioVolumeEvaluation(InteractiveAction action) {
        AudioVolumeEvaluationParams para = (AudioVolumeEvaluationParams) action.getParams();
        // The interval goes to the SDK. The volumes then arrive through onUserVoiceVolume and
        // reach the JavaScript side only if a callback is registered under that name.
        videoManager.getCloud().enableAudioVolumeEvaluation(para.getInterval());
    }

    private void handleStopSpeedTest() {
        videoManager.getCloud().stopSpeedTest();
    }

    private void handleStartSpeedTest(InteractiveAction action) {
        SpeedTestParams speedTestParams = (SpeedTestParams) action.getParams();
        // The credentials come from the payload, not from the values handleEnterRoom stored in
        // Config.
        videoManager.getCloud().startSpeedTest(speedTestParams.getSdkAppId(), speedTestParams.getUserId(),
                speedTestParams.getUserSig());
    }

    private void handlePlayMusic(InteractiveAction action) {
        MusicParams musicParams = (MusicParams) action.getParams();
        // The id chosen by the JavaScript side names the track. setMusicInfo, stopMusic,
        // pauseMusic and resumeMusic address the track by the same id.
        TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(musicParams.getId(),
                musicParams.getPath());
        videoManager.getCloud().getAudioEffectManager().startPlayMusic(param);
    }

    private void handleSetMusicInfo(InteractiveAction action) {
        MusicInfoParams paras = (MusicInfoParams) action.getParams();
        // A negative position skips the seek. Each volume is applied only inside 0..100 and is
        // skipped otherwise. Example: position -1, allMusicVolume 60, playoutVolume 150 and
        // publishVolume 40 set the total to 60 and the publish volume to 40, and leave the playout
        // volume as it was.
        if (paras.getPosition() >= 0) {
            videoManager.getCloud().getAudioEffectManager().seekMusicToPosInMS(paras.getId(),
                    paras.getPosition());
        }
        //设置背景音乐总音量
        if (paras.getAllMusicVolume() >= 0 && paras.getAllMusicVolume() <= 100) {
            videoManager.getCloud().getAudioEffectManager().setAllMusicVolume(paras.getAllMusicVolume());
        }
        //设置背景音乐的本地播放音量
        if (paras.getPlayoutVolume() >= 0 && paras.getPlayoutVolume() <= 100) {
            videoManager.getCloud().getAudioEffectManager().setMusicPlayoutVolume(paras.getId(),
                    paras.getPlayoutVolume());
        }
        //设置背景音乐的远端播放音量
        if (paras.getPublishVolume() >= 0 && paras.getPublishVolume() <= 100) {
            videoManager.getCloud().getAudioEffectManager().setMusicPublishVolume(paras.getId(),
                    paras.getPublishVolume());
        }
    }

    private void handleStopMusic(InteractiveAction action) {
        PlayMusicParams playMusicParams = (PlayMusicParams) action.getParams();
        videoManager.getCloud().getAudioEffectManager().stopPlayMusic(playMusicParams.getId());
    }

    private void handlePauseMusic(InteractiveAction action) {
        PlayMusicParams playMusicParams = (PlayMusicParams) action.getParams();
        videoManager.getCloud().getAudioEffectManager().pausePlayMusic(playMusicParams.getId());
    }

    private void handleResumeMusic(InteractiveAction action) {
        PlayMusicParams playMusicParams = (PlayMusicParams) action.getParams();
        videoManager.getCloud().getAudioEffectManager().resumePlayMusic(playMusicParams.getId());
    }

    //endregion

    private void handleStartScreenCapture(InteractiveAction action) {
        // The capture service is started before the params are read and the SDK is called.
        // handleStopScreenCapture, onScreenCaptureStopped and onError for its checked code stop
        // the service again.
        startScreenCaptureService();
        StartScreenCaptureParam startScreenCaptureParam =
                (StartScreenCaptureParam) action.getParams();
        // Encoder settings for the shared screen are copied from the payload field by field.
        // Unlike handleEnableSmallVideoStream, this one also copies minVideoBitrate.
        TRTCCloudDef.TRTCVideoEncParam videoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
        videoEncParam.videoResolution = startScreenCaptureParam.getVideoResolution();
        videoEncParam.videoResolutionMode = startScreenCaptureParam.getVideoResolutionMode();
        videoEncParam.videoFps = startScreenCaptureParam.getVideoFps();
        videoEncParam.videoBitrate = startScreenCaptureParam.getVideoBitrate();
        videoEncParam.enableAdjustRes = startScreenCaptureParam.isEnableAdjustRes();
        videoEncParam.minVideoBitrate = startScreenCaptureParam.getMinVideoBitrate();
        TRTCCloudDef.TRTCScreenShareParams screenShareParams = new TRTCCloudDef.TRTCScreenShareParams();
        // Share params keep their defaults. Capture is published with the sub stream type, the
        // same type the sub-stream view handlers fix for remote users.
        videoManager.getCloud().startScreenCapture(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB, videoEncParam,
                screenShareParams);
    }

    private void startScreenCaptureService() {
        // Uses the application context held by TCICInitProvider. On Android Q and later the
        // service is started as a foreground service; below Q it is started with startService.
        Intent intent = new Intent(TCICInitProvider.context, ScreenCaptureService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TCICInitProvider.context.startForegroundService(intent);
        } else {
            TCICInitProvider.context.startService(intent);
        }
    }

    private void stopScreenCaptureService() {
        // Stops the service that startScreenCaptureService started. It runs on the explicit stop
        // action and in the listener's failure and stop callbacks.
        Intent intent = new Intent(TCICInitProvider.context, ScreenCaptureService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TCICInitProvider.context.stopService(intent);
        } else {
            TCICInitProvider.context.stopService(intent);
        }
    }

    private void handleStopScreenCapture(InteractiveAction action) {
        // The reply with reason 0 is sent right after the SDK stop call, without waiting for
        // onScreenCaptureStopped. That callback later stops the service as well and replies -1 to
        // the saved start action.
        videoManager.getCloud().stopScreenCapture();
        try {
            JSONObject paras = new JSONObject();
            paras.put("reason", 0);
            postCallback(action, 0, "", paras);
        } catch (JSONException e) {
            Logger.e(TAG, action.getHead().getAction(), action.getParamsString(), -2, "JSONException happened", e);
        }
        stopScreenCaptureService();
    }

    private void handlePauseScreenCapture(InteractiveAction action) {
        // Replies with reason 0 at once. The separate onScreenCapturePaused event reaches a
        // registered callback when the SDK reports it.
        videoManager.getCloud().pauseScreenCapture();
        try {
            JSONObject paras = new JSONObject();
            paras.put("reason", 0);
            postCallback(action, 0, "", paras);
        } catch (JSONException e) {
            Logger.e(TAG, action.getHead().getAction(), action.getParamsString(), -2, "JSONException happened", e);
        }
    }

    private void handleResumeScreenCapture(InteractiveAction action) {
        // Same pattern as pause: an immediate reply, with onScreenCaptureResumed arriving
        // separately.
        videoManager.getCloud().resumeScreenCapture();
        try {
            JSONObject paras = new JSONObject();
            paras.put("reason", 0);
            postCallback(action, 0, "", paras);
        } catch (JSONException e) {
            Logger.e(TAG, action.getHead().getAction(), action.getParamsString(), -2, "JSONException happened", e);
        }
    }

    private void handleIsSupportScreenCapture(InteractiveAction action) {
        try {
            JSONObject paras = new JSONObject();
            // Always replies mode 2 with code 0. Nothing on the device is checked.
            paras.put("mode", 2);
            postCallback(action, 0, "", paras);
        } catch (JSONException e) {
            Logger.e(TAG, action.getHead().getAction(), action.getParamsString(), -2, "JSONException happened", e);
        }
    }

    private void initListener() {
        // Each callback builds a JSONObject and sends it either as a reply to a saved action
        // through postCallback or as an event through postTrtcCallback. Most of them add the local
        // userId from Config. JSON failures are only logged, so the JavaScript side receives
        // nothing for that event.
        trtcListener = new TRTCCloudListener() {
            @Override
            public void onAudioRouteChanged(int newRoute, int oldRoute) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    // Both the new route and the previous one are sent, as route and fromRoute.
                    data.put("route", newRoute);
                    data.put("fromRoute", oldRoute);
                    postTrtcCallback("onAudioRouteChanged", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onAudioRouteChanged: ", e);
                }
            }

            @Override
            public void onCameraDidReady() {
                Logger.i(TAG, "onCameraDidReady", "");
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    postTrtcCallback("onCameraDidReady", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onCameraDidReady: ", e);
                }
            }

            @Override
            public void onConnectionLost() {
                Logger.i(TAG, "onConnectionLost", "");
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    postTrtcCallback("onConnectionLost", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onConnectionLost: ", e);
                }
            }

            @Override
            public void onConnectionRecovery() {
                Logger.i(TAG, "onConnectionRecovery", "");
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    postTrtcCallback("onConnectionRecovery", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onConnectionRecovery: ", e);
                }
            }

            @Override
            public void onEnterRoom(long elapsed) {
                Logger.i(TAG, "onEnterRoom", elapsed + "");
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("elapsed", elapsed);
                    // This replies to the saved enterRoom action (a negative elapsed is the
                    // error code), and on success tells in-process receivers through a local
                    // broadcast that the class has been entered.
                    postCallback(getEnterAction(), elapsed < 0 ? (int) elapsed : 0, "", data);
                    if (elapsed >= 0) {
                        Intent intent = new Intent(TCICConstants.ON_CLASS_ENTERED_ACTION);
                        LocalBroadcastManager.getInstance(TCICInitProvider.context).sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onEnterRoom: ", e);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, Bundle bundle) {
                // Every error is forwarded first as an onError event. Its data holds errCode and
                // errMsg but no userId.
                Logger.i(TAG, "onError", "", errorCode, errorMsg);
                try {
                    JSONObject data = new JSONObject();
                    data.put("errCode", errorCode);
                    data.put("errMsg", errorMsg);
                    postTrtcCallback("onError", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onEnterRoom: ", e);
                }
                // 错误码 -1308 时回报 startScreenCapture 失败
                if (errorCode == -1308) {
                    // For this one code, the capture service is stopped and the saved start action
                    // gets code -1 with reason -1. Any other code only produces the onError event.
                    stopScreenCaptureService();
                    try {
                        JSONObject data = new JSONObject();
                        data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                        data.put("reason", -1);
                        postCallback(getStartScreenCaptureAction(), -1, "", data);
                    } catch (JSONException e) {
                        Log.e(TAG, "onScreenCaptureStarted: ", e);
                    }
                }
            }

            @Override
            public void onExitRoom(int reason) {
                Logger.i(TAG, "onExitRoom", reason + "");
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("reason", reason);
                    // The reply code is 0 whatever the reason; the SDK reason travels only inside
                    // the data.
                    postCallback(getExitAction(), 0, "", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onExitRoom: ", e);
                }
            }

            @Override
            public void onFirstAudioFrame(String userId) {
                Logger.i(TAG, "onFirstAudioFrame", userId);
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    // userId is the local user and remoteUserId is the user whose first audio
                    // frame arrived. The video callback below uses the same pair of keys.
                    data.put("remoteUserId", userId);

                    postTrtcCallback("onFirstAudioFrame", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onFirstAudioFrame: ", e);
                }
            }

            @Override
            public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                Logger.i(TAG, "onFirstVideoFrame", String.format(Locale.getDefault(), "%s, %d, %d, %d", userId,
                        streamType, width, height));
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("remoteUserId", userId);
                    data.put("streamType", streamType);
                    data.put("width", width);
                    data.put("height", height);

                    postTrtcCallback("onFirstVideoFrame", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onFirstVideoFrame: ", e);
                }
            }

            @Override
            public void onMicDidReady() {
                Logger.i(TAG, "onMicDidReady", "");
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    postTrtcCallback("onMicDidReady", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onMicDidReady: ", e);
                }
            }

            @Override
            public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality,
                                         ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
                try {
                    JSONObject data = new JSONObject();
                    // One event holds the local quality and an array with one entry per remote
                    // user. postTrtcCallback leaves this event out of its info log, as it does
                    // onUserVoiceVolume and onStatistics.
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    JSONObject local = qualityToJson(localQuality);
                    data.put("localQuality", local);
                    JSONArray remote = new JSONArray();
                    for (TRTCCloudDef.TRTCQuality quality : remoteQuality) {
                        remote.put(qualityToJson(quality));
                    }
                    data.put("remoteQuality", remote);

                    postTrtcCallback("onNetworkQuality", data);
                } catch (Exception e) {
                    Log.e(TAG, "onNetworkQuality: ", e);
                }
            }


            @Override
            public void onRemoteUserEnterRoom(String userId) {
                Logger.i(TAG, "onRemoteUserEnterRoom", userId);
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("remoteUserId", userId);
                    postTrtcCallback("onRemoteUserEnterRoom", data);
                } catch (Exception e) {
                    Log.e(TAG, "onRemoteUserEnterRoom: ", e);
                }
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                Logger.i(TAG, "onRemoteUserLeaveRoom", userId + ", " + reason);
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("remoteUserId", userId);
                    data.put("reason", reason);
                    postTrtcCallback("onRemoteUserLeaveRoom", data);
                } catch (Exception e) {
                    Log.e(TAG, "onRemoteUserLeaveRoom: ", e);
                }
            }

            @Override
            public void onScreenCapturePaused() {
                Logger.i(TAG, "onScreenCapturePaused", "");
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    // Paused and resumed events always carry reason 0, since these SDK callbacks
                    // take no reason argument.
                    data.put("reason", 0);
                    postTrtcCallback("onScreenCapturePaused", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onScreenCapturePaused: ", e);
                }
            }

            @Override
            public void onScreenCaptureResumed() {
                Logger.i(TAG, "onScreenCaptureResumed", "");
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("reason", 0);
                    postTrtcCallback("onScreenCaptureResumed", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onScreenCaptureResumed: ", e);
                }
            }

            @Override
            public void onScreenCaptureStarted() {
                Logger.i(TAG, "onScreenCaptureStarted", "");
                try {
                    // Two messages go out: the onScreenCaptureStarted event for a registered
                    // callback, then a success reply to the saved screenCaptureAction. Each has
                    // its own try, so a failure in the first still lets the second run.
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("reason", 0);
                    postTrtcCallback("onScreenCaptureStarted", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onScreenCaptureStarted: ", e);
                }
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("reason", 0);
                    postCallback(getScreenCaptureAction(), 0, "", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onScreenCaptureStarted: ", e);
                }
            }

            @Override
            public void onScreenCaptureStopped(int reason) {
                Logger.i(TAG, "onScreenCaptureStopped", "");
                // The service is stopped first. Besides the event with the SDK reason, the saved
                // startScreenCaptureAction is answered with code -1 and reason -1 on every stop,
                // including a stop that follows handleStopScreenCapture.
                stopScreenCaptureService();
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("reason", reason);
                    postTrtcCallback("onScreenCaptureStopped", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onScreenCaptureStopped: ", e);
                }
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("reason", -1);
                    postCallback(getStartScreenCaptureAction(), -1, "", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onScreenCaptureStopped: ", e);
                }
            }

            @Override
            public void onSendFirstLocalAudioFrame() {
                Log.i(TAG, "onSendFirstLocalAudioFrame");
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    postTrtcCallback("onSendFirstLocalAudioFrame", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onSendFirstLocalAudioFrame: ", e);
                }
            }

            @Override
            public void onSendFirstLocalVideoFrame(int streamType) {
                Logger.i(TAG, "onSendFirstLocalVideoFrame", "streamType: " + streamType);
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("streamType", streamType);
                    postTrtcCallback("onSendFirstLocalVideoFrame", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onSendFirstLocalVideoFrame: ", e);
                }
            }

            @Override
            public void onStatistics(TRTCStatistics trtcStatistics) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    // Sends the full statistics from statisticsToJson, not the short summary that
                    // buildStatisticsJson gives to getTRTCStats.
                    JSONObject statistics = statisticsToJson(trtcStatistics);
                    data.put("statistics", statistics);
                    postTrtcCallback("onStatistics", data);
                } catch (Exception e) {
                    Log.e(TAG, "onStatistics: ", e);
                }
            }

            @Override
            public void onSwitchRole(int errCode, String errMsg) {
                Logger.i(TAG, "onSwitchRole",
                        "errCode : " + errCode + ", errMsg : " + errMsg +
                                " role: " + TCICManager.getInstance().getConfig().getToRole());
                try {
                    JSONObject data = new JSONObject();
                    Config config = TCICManager.getInstance().getConfig();
                    data.put("userId", config.getUserId());
                    // appScene is taken from the saved enterRoom action, cast to EnterRoomParam,
                    // when such an action exists; otherwise the key is left out.
                    if (getEnterAction() != null) {
                        data.put("appScene", ((EnterRoomParam) getEnterAction().getParams()).getAppScene());
                    }
                    data.put("fromRole", config.getFromRole());
                    data.put("toRole", config.getToRole());
                    data.put("errCode", errCode);
                    data.put("errMsg", errMsg);

                    // The event name has a trailing space, matching the key that handleSwitchRole
                    // registers, so postTrtcCallback finds that caller's callback.
                    postTrtcCallback("onSwitchRole ", data);
                } catch (Exception e) {
                    Log.e(TAG, "onSwitchRole: ", e);
                }
            }

            @Override
            public void onTryToReconnect() {
                Logger.i(TAG, "onTryToReconnect", "");
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    postTrtcCallback("onTryToReconnect", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onTryToReconnect: ", e);
                }
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                Logger.i(TAG, "onUserAudioAvailable", userId + ", " + available);
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    // availableUserId names the remote user whose audio changed. The sub-stream
                    // and video callbacks below use the same keys.
                    data.put("availableUserId", userId);
                    data.put("available", available);
                    postTrtcCallback("onUserAudioAvailable", data);
                } catch (Exception e) {
                    Log.e(TAG, "onUserAudioAvailable: ", e);
                }
            }

            @Override
            public void onUserSubStreamAvailable(String userId, boolean available) {
                Logger.i(TAG, "onUserSubStreamAvailable", userId + ", " + available);
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("availableUserId", userId);
                    data.put("available", available);
                    postTrtcCallback("onUserSubStreamAvailable", data);
                } catch (Exception e) {
                    Logger.e(TAG, "onUserSubStreamAvailable: ", "", -1, e.toString());
                }
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                Logger.i(TAG, "onUserVideoAvailable", userId + ", " + available);
                try {
                    JSONObject data = new JSONObject();
                    data.put("userId", TCICManager.getInstance().getConfig().getUserId());
                    data.put("availableUserId", userId);
                    data.put("available", available);
                    postTrtcCallback("onUserVideoAvailable", data);
                } catch (Exception e) {
                    Log.e(TAG, "onUserVideoAvailable: ", e);
                }
            }

            @Override
            public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumeInfos, int sdkTotalVolume) {
                try {
                    JSONObject data = new JSONObject();
                    JSONArray userVolumes = new JSONArray();
                    // totalVolume is summed here from the per-user entries. Example: volumes 30
                    // and 45 give totalVolume 75 and two userVolumes entries. Unlike most events,
                    // this one has no local userId key.
                    int totalVolume = 0;
                    for (int t = 0; t < userVolumeInfos.size(); t++) {
                        TRTCCloudDef.TRTCVolumeInfo trtcVolumeInfo = userVolumeInfos.get(t);
                        totalVolume += trtcVolumeInfo.volume;

                        JSONObject userVolume = new JSONObject();
                        userVolume.put("userId", trtcVolumeInfo.userId);
                        userVolume.put("volume", trtcVolumeInfo.volume);
                        userVolumes.put(userVolume);
                    }
                    data.put("totalVolume", totalVolume);
                    data.put("userVolumes", userVolumes);
                    postTrtcCallback("onUserVoiceVolume", data);
                } catch (Exception e) {
                    Log.e(TAG, "onUserVoiceVolume: ", e);
                }
            }

            @Override
            public void onWarning(int warningCode, String warningMsg, Bundle bundle) {
                Logger.d(TAG, "onWarning: " + warningCode + ", " + warningMsg);
                try {
                    JSONObject data = new JSONObject();
                    // Like onError, this carries only the code and the message, with no userId,
                    // and it is logged at debug level.
                    data.put("warningCode", warningCode);
                    data.put("warningMsg", warningMsg);
                    postTrtcCallback("onWarning", data);
                } catch (JSONException e) {
                    Log.e(TAG, "onWarning: ", e);
                }
            }
        };
    }

    /**
     * 上报给jsbridge
     */
    @Override
    public void report(String msg) {
        Config config = TCICManager.getInstance().getConfig();
        InteractiveAction reportAction = config.getReportAction();
        // Needs an earlier registerReport action; without one the message is logged and dropped.
        if (reportAction == null) {
            Logger.e(TAG, "report", msg, -1, "reportAction null");
            return;
        }
        // The report becomes a call to the JavaScript function named by the saved ReportFunc. Its
        // argument is the JSON of a ReportJsCallback built around the saved action and the Gson
        // JSON of userId, classId as a string, and the message. Example: a func f and callback
        // JSON J give the script f(J).
        ReportFunc reportFunc = (ReportFunc) reportAction.getParams();
        ReportParams reportParams = new ReportParams(config.getUserId(), String.valueOf(config.getClassId()), msg);
        String paramJson = new Gson().toJson(reportParams);
        ReportJsCallback callback = new ReportJsCallback(reportAction, paramJson);
        try {
            String callParams = callback.toJson().toString();
            String jsFuncAndParam = reportFunc.getFunc() + "(" + callParams + ")";
            if (jsListener != null) {
                Logger.i(TAG, "report", jsFuncAndParam);
                jsListener.evaluateJs(jsFuncAndParam);
            } else {
                Logger.e(TAG, "report", jsFuncAndParam, -1, "evaluateJs null");
            }
        } catch (JSONException e) {
            Logger.e(TAG, "report", msg, -2, "JSONException happened when postCallback", e);
        }
    }

    private JSONObject qualityToJson(TRTCCloudDef.TRTCQuality trtcQuality) throws JSONException {
        JSONObject result = new JSONObject();
        // Keeps one entry per user with the SDK quality value unchanged. It is used for the local
        // quality and for each remote entry.
        result.put("userId", trtcQuality.userId);
        result.put("quality", trtcQuality.quality);

        return result;
    }

    private JSONObject statisticsToJson(TRTCStatistics trtcStatistics) throws JSONException {
        JSONObject result = new JSONObject();
        // Whole-link numbers are copied as the SDK gives them, with no change of unit.
        result.put("appCpu", trtcStatistics.appCpu);
        result.put("systemCpu", trtcStatistics.systemCpu);
        result.put("rtt", trtcStatistics.rtt);
        result.put("upLoss", trtcStatistics.upLoss);
        result.put("downLoss", trtcStatistics.downLoss);
        result.put("sendBytes", trtcStatistics.sendBytes);
        result.put("receiveBytes", trtcStatistics.receiveBytes);
        JSONArray localStatistics = new JSONArray();
        for (TRTCStatistics.TRTCLocalStatistics t : trtcStatistics.localArray) {
            JSONObject temp = new JSONObject();
            // A local entry whose width and height are both 0 is skipped, so an audio-only local
            // stream does not appear here, although buildStatisticsJson lists it as audio. Every
            // remote entry is kept.
            if (t.width == 0 && t.height == 0) {
                continue;
            }
            temp.put("videoBitrate", t.videoBitrate);
            temp.put("audioBitrate", t.audioBitrate);
            temp.put("audioSampleRate", t.audioSampleRate);
            temp.put("frameRate", t.frameRate);
            temp.put("streamType", t.streamType);
            temp.put("height", t.height);
            temp.put("width", t.width);
            localStatistics.put(temp);
        }
        result.put("localStatistics", localStatistics);
        JSONArray remoteStatistics = new JSONArray();
        for (TRTCStatistics.TRTCRemoteStatistics t : trtcStatistics.remoteArray) {
            JSONObject temp = new JSONObject();
            temp.put("videoBitrate", t.videoBitrate);
            temp.put("audioBitrate", t.audioBitrate);
            temp.put("audioSampleRate", t.audioSampleRate);
            temp.put("frameRate", t.frameRate);
            temp.put("userId", t.userId);
            temp.put("streamType", t.streamType);
            temp.put("height", t.height);
            temp.put("width", t.width);
            temp.put("finalLoss", t.finalLoss);
            remoteStatistics.put(temp);
        }
        result.put("remoteStatistics", remoteStatistics);
        return result;
    }

    private void postTrtcCallback(String method, JSONObject param) {
        // traceId joins the method and the data for log lines only; it is never sent to the
        // JavaScript side.
        String traceId = method;
        if (param != null) {
            traceId = method + ", " + param.toString();
        }
        // Three checks can stop the event before it is sent: no JS listener, no registerCallBacks
        // yet, or no function registered under this method name. Each only logs, so the SDK
        // callback never sees a failure.
        if (jsListener == null) {
            Logger.e(TAG, "postTrtcCallback", traceId, -1, "evaluateJs null");
            return;
        }
        RegisterCallbackParams registerCallbackParams =
                TCICManager.getInstance().getConfig().getRegisterCallbackParams();
        if (registerCallbackParams == null) {
            Logger.e(TAG, method, traceId, -1, "h5 not call registerCallback");
            return;
        }
        TRTCCbHead head = new TRTCCbHead(method);
        TrtcCallback trtcCallback = new TrtcCallback(head, param);
        try {
            String jsonEventInfo = trtcCallback.toJson().toString();
            // The method name is the key looked up in the registered map. Example: a map that
            // holds onMicDidReady mapped to cbFn turns the event into the script cbFn(J), where J
            // is the JSON of the TrtcCallback wrapping a head with that name and the data.
            if (registerCallbackParams.getCallbacks() != null && registerCallbackParams.getCallbacks().containsKey(method)) {
                String callbackFunction =
                        (String) registerCallbackParams.getCallbacks().get(method);
                String js = callbackFunction + "(" + jsonEventInfo + ")";
                // Frequent events are left out of the info log. The equalsIgnoreCase used here has
                // no effect on the lookup above.
                if (!"onUserVoiceVolume".equalsIgnoreCase(method) && !"onStatistics".equalsIgnoreCase(method) && !"onNetworkQuality".equalsIgnoreCase(method)) {
                    Logger.i(TAG, method, jsonEventInfo, callbackFunction);
                }
                if (jsListener != null) {
                    jsListener.evaluateJs(js);
                }

            } else {
                Logger.w(TAG, method, traceId, -1, "js callback method: " + method + " not registed");
            }
        } catch (Exception e) {
            Logger.e(TAG, method, traceId, -2, "Exception happened when postTrtcCallback", e);
        }
    }

}
