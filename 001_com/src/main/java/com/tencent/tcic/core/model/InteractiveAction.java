/*
 * Reads one bridge message into a head, a callback name and a typed params object. parse first
 * copies the callback name and the raw params text. It then reads the head with Gson, looks the
 * action name up in PARAMS_TYPES, and, when a class is found, reads the params text into that
 * class. Callers cast getParams() to the class registered for the action. parse must succeed
 * before the getters are used: head stays null until it does. Gson errors leave parse as
 * JSONException, so callers handle one exception type for any bad message.
 */
package com.tencent.tcic.core.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.tcic.core.model.params.RegisterCallbackParams;
import com.tencent.tcic.core.model.params.ReportFunc;
import com.tencent.tcic.core.model.params.custom.CustomMsgParams;
import com.tencent.tcic.core.model.params.custom.SendCustomMsgParams;
import com.tencent.tcic.core.model.params.os.GetClassInfoParams;
import com.tencent.tcic.core.model.params.os.HostParams;
import com.tencent.tcic.core.model.params.os.OpenBrowerParams;
import com.tencent.tcic.core.model.params.os.RegistMsgRecvFuncParams;
import com.tencent.tcic.core.model.params.os.SendMsgToWebViewParams;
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
import com.tencent.tcic.core.model.params.ui.InitUserLayoutParams;
import com.tencent.tcic.core.model.params.ui.RegistRenderParams;
import com.tencent.tcic.core.model.params.ui.UserIDParam;
import com.tencent.tcic.core.model.params.ui.UserLayoutParams;
import com.tencent.tcic.core.model.params.ui.UserRenderParams;
import com.tencent.trtc.TRTCCloudDef;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bridge message from the page: {"head":{"module":..,"action":..},"params":{..},"callback":".."}.
 * "head" and "params" may be JSON objects or JSON text in a string. The params are read into the
 * class that belongs to the action name; actions without a class here carry no params object.
 */
public class InteractiveAction {

    /**
     * One shared Gson instance serves every parse; Gson instances are thread-safe and need no
     * per-call setup.
     */
    public static final Gson GSON = new Gson();

    /**
     * Action name to the class its params are read into.
     */
    public static final Map<String, Class<?>> PARAMS_TYPES = new HashMap<>();

    static {
        // trtc
        PARAMS_TYPES.put("registerCallBacks", RegisterCallbackParams.class);
        // Each action name is a key once: a second put with the same name would replace the class.
        // A name missing from the map leaves params unset.
        PARAMS_TYPES.put("registerReport", ReportFunc.class);
        // These two actions are read straight into engine classes, so the keys the page sends must
        // match those classes' own field names.
        PARAMS_TYPES.put("setVideoEncoderParam", TRTCCloudDef.TRTCVideoEncParam.class);
        PARAMS_TYPES.put("setNetworkQosParam", TRTCCloudDef.TRTCNetworkQosParam.class);
        PARAMS_TYPES.put("setAudioQuality", AudioQualityParams.class);
        PARAMS_TYPES.put("enableEncSmallVideoStream", SmallVideoEncoderParam.class);
        PARAMS_TYPES.put("setRemoteVideoStreamType", RemoteVideoStreamTypeParams.class);
        PARAMS_TYPES.put("enterRoom", EnterRoomParam.class);
        PARAMS_TYPES.put("showBugView", ShowBugViewParams.class);
        PARAMS_TYPES.put("setDebugViewMargin", DebugViewMarginParams.class);
        PARAMS_TYPES.put("setLogParams", LogParams.class);
        PARAMS_TYPES.put("switchRole", SwitchRoleParams.class);
        PARAMS_TYPES.put("startLocalPreview", StartLocalPreviewParams.class);
        PARAMS_TYPES.put("switchCamera", SwitchCameraParams.class);
        PARAMS_TYPES.put("setLocalPreviewParams", LocalPreviewParams.class);
        // These four actions share one params class, so only the action name tells them apart.
        PARAMS_TYPES.put("muteLocalVideo", MuteAllStreamParams.class);
        PARAMS_TYPES.put("muteLocalAudio", MuteAllStreamParams.class);
        PARAMS_TYPES.put("muteAllRemoteVideoStreams", MuteAllStreamParams.class);
        PARAMS_TYPES.put("muteAllRemoteAudio", MuteAllStreamParams.class);
        PARAMS_TYPES.put("startLocalAudio", LocalAudioParams.class);
        // Start and stop take the same params, so the page sends the same keys for both.
        PARAMS_TYPES.put("startRemoteView", StartRemoteViewParams.class);
        PARAMS_TYPES.put("stopRemoteView", StartRemoteViewParams.class);
        PARAMS_TYPES.put("setRemotePreviewParams", RemotePreviewParams.class);
        PARAMS_TYPES.put("setRemoteSubStreamPreviewParams", RemotePreviewParams.class);
        PARAMS_TYPES.put("muteRemoteVideoStream", MuteStreamParams.class);
        PARAMS_TYPES.put("muteRemoteAudio", MuteStreamParams.class);
        PARAMS_TYPES.put("setRemoteAudioVolume", RemoteAudioVolumeParams.class);
        PARAMS_TYPES.put("startRemoteSubStreamView", UserIDParam.class);
        PARAMS_TYPES.put("stopRemoteSubStreamView", UserIDParam.class);
        PARAMS_TYPES.put("playMusic", MusicParams.class);
        PARAMS_TYPES.put("setMusicInfo", MusicInfoParams.class);
        // Stop, pause and resume share one class, while playMusic reads into its own class.
        PARAMS_TYPES.put("stopMusic", PlayMusicParams.class);
        PARAMS_TYPES.put("pauseMusic", PlayMusicParams.class);
        PARAMS_TYPES.put("resumeMusic", PlayMusicParams.class);
        PARAMS_TYPES.put("startSpeedTest", SpeedTestParams.class);
        PARAMS_TYPES.put("enableAudioVolumeEvaluation", AudioVolumeEvaluationParams.class);
        PARAMS_TYPES.put("setAudioRoute", AudioRouteParams.class);
        PARAMS_TYPES.put("setAudioVolume", AudioVolumeParams.class);
        PARAMS_TYPES.put("getAudioVolume", GetAudioVolumeParams.class);
        PARAMS_TYPES.put("callExperimentalAPI", ExperimentalApiParam.class);
        PARAMS_TYPES.put("startScreenCapture", StartScreenCaptureParam.class);
        // tcicui
        PARAMS_TYPES.put("registerRender", RegistRenderParams.class);
        PARAMS_TYPES.put("onInitUserLayout", InitUserLayoutParams.class);
        PARAMS_TYPES.put("addOrUpdateUserLayout", UserLayoutParams.class);
        PARAMS_TYPES.put("removeUserLayout", UserLayoutParams.class);
        PARAMS_TYPES.put("addUserRenderItem", UserRenderParams.class);
        // os
        PARAMS_TYPES.put("onGetClassInfo", GetClassInfoParams.class);
        PARAMS_TYPES.put("openOSBrowser", OpenBrowerParams.class);
        PARAMS_TYPES.put("getHostAddress", HostParams.class);
        PARAMS_TYPES.put("registerMsgRecvFunc", RegistMsgRecvFuncParams.class);
        PARAMS_TYPES.put("sendMsgToWebView", SendMsgToWebViewParams.class);
        // custom
        PARAMS_TYPES.put("registerCustomRecvCb", CustomMsgParams.class);
        PARAMS_TYPES.put("sendCustomMsg", SendCustomMsgParams.class);
    }

    /**
     * Null until parse reads the head, and getActionName depends on it.
     */
    public Head head;
    /**
     * Empty when the message has no "callback" key.
     */
    public String callback;
    /**
     * Typed as Object, and cast by the caller to the class mapped to the action; it is written
     * only when the action has a class.
     */
    public Object params;
    /**
     * Raw JSON text of the params, or "{}" when the message has none.
     */
    public String paramsString;

    /**
     * Reads head, callback and params from the message. Malformed head or params are reported
     * as JSONException, like a malformed message.
     */
    public void parse(JSONObject message) throws JSONException {
        // Set before the head is read, so callback and paramsString are filled even when parse
        // throws.
        callback = message.optString("callback");
        Object rawParams = message.opt("params");
        // toString on a String returns its text and on a JSONObject its JSON, so both forms become
        // JSON text. A missing or explicit null params becomes "{}", and Gson still builds an
        // object whose fields keep their defaults, such as the -1 values in LocalPreviewParams.
        paramsString = rawParams == null || rawParams == JSONObject.NULL ? "{}" : rawParams.toString();
        try {
            // getString turns an object-valued head into its JSON text, so object and string heads
            // both work; a missing head throws JSONException.
            head = GSON.fromJson(message.getString("head"), Head.class);
            // HashMap allows a null key, so a head without an action finds no class and params is
            // left alone.
            Class<?> type = PARAMS_TYPES.get(head.getAction());
            if (type != null) {
                // Example: head {"module":"trtc","action":"enterRoom"} with params {"classId":123}
                // gives an EnterRoomParam whose getClassId() is 123 and whose userId is null.
                params = GSON.fromJson(paramsString, type);
            }
        } catch (JsonParseException e) {
            // Only the message text is kept; the Gson exception is not attached as the cause.
            throw new JSONException(e.toString());
        }
    }

    /**
     * The head: getAction() is the action name, getModule() the module.
     */
    public Head getHead() {
        return head;
    }

    /**
     * The action name.
     */
    public String getActionName() {
        // Throws NullPointerException if parse did not set head.
        return head.getAction();
    }

    /**
     * Name of the page function the reply is evaluated with.
     */
    public String getCallback() {
        return callback;
    }

    /**
     * The params object, of the class that belongs to the action name (null for actions without one).
     */
    public Object getParams() {
        return params;
    }

    /**
     * The params as the page sent them, for logs.
     */
    public String getParamsString() {
        return paramsString;
    }

    @Override
    public String toString() {
        // Shows paramsString rather than the parsed object, so logs show the params exactly as the
        // page sent them.
        return "InteractiveAction{" +
                "head=" + head +
                ", callback='" + callback + '\'' +
                ", params=" + paramsString +
                '}';
    }
}
