/*
 * Keeps native video views in step with layout requests. Each UserLayoutParams is keyed by user id
 * and view type, a view is created or reused per key, and the container is told to add, update or
 * remove it. addedKeys records which keys are already on screen, and the local user is tracked
 * through localLayoutParams, which gates muteLocal and stream shutdown on removal. init must run
 * before any layout call; it also registers a receiver that forwards keyboard height to the
 * container, which release unregisters.
 */
package com.tencent.tcic.core.render.ui;

import app.classroom.ClassroomState;
import app.video.render.VideoRenderManager;
import app.trtc.video.TRTCVideoManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.tcic.ITCICVideoContainerInterface;
import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.core.model.params.ui.UserLayoutParams;
import com.tencent.tcic.widgets.TCICTRTCVideoView;
import com.tencent.trtc.TRTCCloudDef;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TCICNativeUIManager extends VideoRenderManager {

    public static final String TAG = "TCICNativeUIManager";
    /**
     * Keys already passed to videoContainer.addVideoView; emptied on reset and trimmed per key in
     * removeLayout.
     */
    public final Set<String> addedKeys = new HashSet<>();
    public ITCICVideoContainerInterface videoContainer;
    public KeyboardEventBroadcastReceiver keyboardReceiver;
    /**
     * Local user's id, set in init; updateLayout and removeLayout dereference it, so calling them
     * before init throws.
     */
    public String userId;

    public TCICNativeUIManager(ITCICVideoContainerInterface videoContainer) {
        this.videoContainer = videoContainer;
    }

    @Override
    public ITCICVideoView removeVideoView(String userId, int viewType) {
        String tag = buildTag(userId, viewType);
        // Only drops the cached view for this tag; the layout map, addedKeys and the container are
        // left as they were.
        return videoViews.remove(tag);
    }

    @Override
    public UserLayoutParams getLocalLayoutParams() {
        return this.localLayoutParams;
    }

    @Override
    public Map<String, UserLayoutParams> getLayoutParamsMap() {
        return this.layoutParamsMap;
    }

    @Override
    public Map<String, UserLayoutParams> getLayoutParamsByUserId() {
        // Re-keys layouts by user id alone; when one user has several view types, the entry
        // visited last in iteration wins.
        Map<String, UserLayoutParams> result = new HashMap<>(32);
        for (UserLayoutParams layoutParams : layoutParamsMap.values()) {
            result.put(layoutParams.getUserId(), layoutParams);
        }
        return result;
    }

    @Override
    public void release() {
        // The receiver is unregistered before the parent release runs, using the inherited
        // context.
        unregisterKeyboardReceiver(context);
        super.release();
    }

    public ITCICVideoContainerInterface getVideoContainer() {
        return videoContainer;
    }

    @Override
    public VideoRenderManager init(Context context, TRTCVideoManager trtcVideoManager) {
        super.init(context, trtcVideoManager);
        this.userId = TCICManager.getInstance().getConfig().getUserId();
        registerKeyboardReceiver(context);
        return this;
    }

    @Override
    public void updateLayout(UserLayoutParams params) {
        Logger.i("TCICTRTCVideoManager", "updateLayout", params.toString());
        // containsValue relies on UserLayoutParams.equals, which ignores position, so a known id
        // and view type with a new rectangle goes to updateVideoView and the stored map entry is
        // not replaced.
        if (!this.layoutParamsMap.containsValue(params)) {
            this.layoutParamsMap.put(params.getKey(), params);
            TCICTRTCVideoView tcicTrtcVideoView = (TCICTRTCVideoView) getVideoView(params.getUserId(), params.getViewType());

            // Remote user: the view is added only the first time its key appears; after
            // removeLayout clears the key, a later layout adds it again.
            if (!userId.equals(params.getUserId())) {

                //第一次上屏
                if (!addedKeys.contains(params.getKey())) {
                    videoContainer.addVideoView(tcicTrtcVideoView, params);
                    addedKeys.add(params.getKey());
                }
            } else {
                // Local user: the view is added only while no local layout is held; a second local
                // view type arriving meanwhile is stored and becomes localLayoutParams without
                // being added.
                if (localLayoutParams == null) {
                    videoContainer.addVideoView(tcicTrtcVideoView, params);
                    addedKeys.add(params.getKey());
                }
                localLayoutParams = params;
            }
        } else {
            videoContainer.updateVideoView(params);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing addedKeys after the parent reset makes every key get added to the container
        // again on its next layout.
        addedKeys.clear();
    }

    public void setVideoContainer(ITCICVideoContainerInterface videoContainer) {
        this.videoContainer = videoContainer;
    }

    @Override
    public ITCICVideoView getVideoView(String userId, int streamType) {
        String tag = buildTag(userId, streamType);
        Logger.i(TAG, "getVideoView", "tag: " + tag + ", userId" + userId);

        ITCICVideoView view = videoViews.get(tag);
        // A cached view is returned after its user id is refreshed; otherwise a new view with a
        // black background is created, tagged with its key and cached.
        if (view != null) {
            ((TCICTRTCVideoView) view).setUserId(userId);
            return view;
        }

        TCICTRTCVideoView videoView = new TCICTRTCVideoView(context);
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setUserId(userId);
        videoView.setKey(tag);
        videoViews.put(tag, videoView);
        return videoView;

    }

    @Override
    public void removeLayout(UserLayoutParams params) {
        // A pair that is not in the map returns early, so a second removal of the same layout does
        // nothing.
        if (!this.layoutParamsMap.containsValue(params)) return;
        this.layoutParamsMap.remove(params.getKey());
        // The lookup goes through getVideoView, so a view that is not cached is created here just
        // to be passed to the container.
        TCICTRTCVideoView tcicTrtcVideoView = (TCICTRTCVideoView) getVideoView(params.getUserId(), params.getViewType());
        if (userId.equals(params.getUserId())) {
            // Only the local big stream stops preview and audio; any other local view type just
            // clears localLayoutParams.
            if (params.getViewType() == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
                engineHolder.stopPreview();
                engineHolder.stopAudio();
            }
            localLayoutParams = null;
        }
        addedKeys.remove(params.getKey());
        videoContainer.removeVideoView(tcicTrtcVideoView);
    }

    private void unregisterKeyboardReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(keyboardReceiver);
    }

    /**
     * Mutes or unmutes the local camera and mic while a local layout exists.
     */
    @Override
    public void muteLocal(boolean mute) {
        if (localLayoutParams != null) {
            // Each device is touched only when ClassroomState reports it as on, so a camera that
            // is off is skipped on both mute and unmute.
            if (ClassroomState.getInstance().getCamera()) {
                engineHolder.getCloud().muteLocalVideo(mute);
            }
            if (ClassroomState.getInstance().getMic()) {
                engineHolder.getCloud().muteLocalAudio(mute);
            }
        }
    }

    private void registerKeyboardReceiver(Context context) {
        // The receiver instance is created once, but registerReceiver runs on every call, so a
        // second init registers it again.
        if (keyboardReceiver == null) {
            keyboardReceiver = new KeyboardEventBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KEYBOARD_EVENT_ACTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(keyboardReceiver, intentFilter);
    }

    public class KeyboardEventBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A switch on a null String throws NullPointerException, so an intent without an
            // action fails here.
            switch (action) {
                case KEYBOARD_EVENT_ACTION: {
                    // The height falls back to 0 when the extra is missing.
                    int keyboardHeight = intent.getIntExtra("height", 0);
                    Logger.i(TAG, "onReceive", "soft keyboard height: " + keyboardHeight);
                    if (videoContainer == null) {
                        Logger.i(TAG, "onReceive", "mainRenderView is null");
                    } else {
                        videoContainer.onKeyboardHeightChanged(keyboardHeight);
                    }
                    break;
                }
                default: {
                    Logger.i(TAG, "onReceive", "unsupport action:" + action);
                    break;
                }
            }
        }
    }
}
