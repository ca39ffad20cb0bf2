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

/**
 * Tracks which stream views have been handed to the container and forwards keyboard height changes
 * to it.
 */
public class TCICNativeUIManager extends VideoRenderManager {

    public static final String TAG = "TCICNativeUIManager";
    /**
     * Keys, in userId_viewType form, of views already added to the container, so a remote view is
     * added only once.
     */
    public final Set<String> addedKeys = new HashSet<>();
    public ITCICVideoContainerInterface videoContainer;
    public KeyboardEventBroadcastReceiver keyboardReceiver;
    public String userId;

    public TCICNativeUIManager(ITCICVideoContainerInterface videoContainer) {
        this.videoContainer = videoContainer;
    }

    public static ITCICVideoContainerInterface getContainerOf(TCICNativeUIManager self) {
        return self.videoContainer;
    }

    @Override
    public ITCICVideoView removeVideoView(String userId, int viewType) {
        // Drops the view from the cache only; it is not detached from the container here.
        String tag = buildTag(userId, viewType);
        ITCICVideoView view = videoViews.remove(tag);
        return view;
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
        // One entry per user; if a user has several view types, the last one iterated wins.
        Map<String, UserLayoutParams> result = new HashMap<>(32);
        for (UserLayoutParams laytotuItem : layoutParamsMap.values()) {
            result.put(laytotuItem.getUserId(), laytotuItem);
        }
        return result;
    }

    @Override
    public void release() {
        // Unregister before super.release so the context is still set when used here.
        unregisterKeyboardReceiver(context);
        super.release();
    }

    public ITCICVideoContainerInterface getVideoContainer() {
        return videoContainer;
    }

    @Override
    public VideoRenderManager init(Context context, TRTCVideoManager trtcVideoManager) {
        super.init(context, trtcVideoManager);
        // Must be set before any layout call; updateLayout and removeLayout compare against it and
        // fail on null.
        this.userId = TCICManager.getInstance().getConfig().getUserId();
        registerKeyboardReceiver(context);
        return this;
    }

    @Override
    public void updateLayout(UserLayoutParams children) {
        Logger.i("TCICTRTCVideoManager", "updateLayout", children.toString());
        // Params equal on userId and viewType count as already present, so a position change only
        // updates the existing view.
        if (!this.layoutParamsMap.containsValue(children)) {
            this.layoutParamsMap.put(children.getKey(), children);
            // Creates and caches the view if it does not exist yet.
            TCICTRTCVideoView tcicTrtcVideoView = (TCICTRTCVideoView) getVideoView(children.getUserId(), children.getViewType());

            if (!userId.equals(children.getUserId())) {

                //第一次上屏
                if (!addedKeys.contains(children.getKey())) {
                    videoContainer.addVideoView(tcicTrtcVideoView, children);
                    addedKeys.add(children.getKey());
                }
            } else {
                // The local view is added only when no local layout is held; later local params
                // just replace the stored one.
                if (localLayoutParams == null) {
                    videoContainer.addVideoView(tcicTrtcVideoView, children);
                    addedKeys.add(children.getKey());
                }
                localLayoutParams = children;
            }
        } else {
            videoContainer.updateVideoView(children);
        }
    }

    @Override
    public void reset() {
        super.reset();
        addedKeys.clear();
    }

    public void setVideoContainer(ITCICVideoContainerInterface videoContainer) {
        this.videoContainer = videoContainer;
    }

    @Override
    public  ITCICVideoView  getVideoView(String userId, int streamType) {
        String tag = buildTag(userId, streamType);
        Logger.i(TAG, "getVideoView", "tag: " + tag + ", userId" + userId);

        ITCICVideoView view = videoViews.get(tag);
        if (view != null) {
            TCICTRTCVideoView videoView = ((TCICTRTCVideoView) view);
            videoView.setUserId(userId);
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
    public void removeLayout(UserLayoutParams children) {
        // Unknown layouts are ignored, so repeated removal is harmless.
        if (!this.layoutParamsMap.containsValue(children)) return;
        this.layoutParamsMap.remove(children.getKey());
        TCICTRTCVideoView tcicTrtcVideoView = (TCICTRTCVideoView) getVideoView(children.getUserId(), children.getViewType());
        if (userId.equals(children.getUserId())) {
            // Only removing the local big stream stops local camera and mic; other local view
            // types leave capture running.
            if (children.getViewType() == TRTCCloudDef.TRTC_VideoStreamTypeBig) {
                engineHolder.stopPreview();
                engineHolder.stopAudio();
            }
            localLayoutParams = null;
        }
        // Clearing the key lets a later updateLayout add this view again.
        addedKeys.remove(children.getKey());
        videoContainer.removeVideoView(tcicTrtcVideoView);
    }

    private void unregisterKeyboardReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(keyboardReceiver);
    }

    /**
     * Mutes or unmutes the local camera and mic while a local layout exists.
     */
    @Override
    public void muteLocal(boolean mIsLite) {
        // Does nothing when no local layout exists; each track is muted only if classroom state
        // has it enabled.
        if (localLayoutParams != null) {
            if (ClassroomState.getInstance().getCamera()) {
                engineHolder.getCloud().muteLocalVideo(mIsLite);
            }
            if (ClassroomState.getInstance().getMic()) {
                engineHolder.getCloud().muteLocalAudio(mIsLite);
            }
        }
    }

    private void registerKeyboardReceiver(Context context) {
        // Reuses one receiver so unregistering later removes the same instance that was
        // registered.
        if (keyboardReceiver == null) {
            keyboardReceiver = new KeyboardEventBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.tcic.core.render.ui.ACTION_KEYBOARD_EVENT");
        LocalBroadcastManager.getInstance(context).registerReceiver(keyboardReceiver, intentFilter);
    }

    public class KeyboardEventBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null action would throw NullPointerException in this string switch.
            switch (action) {
                case "com.tencent.tcic.core.render.ui.ACTION_KEYBOARD_EVENT": {
                    // Height defaults to 0 when the extra is missing.
                    int keyboardHeight = intent.getIntExtra("height", 0);
                    Logger.i(TAG, "onReceive", "soft keyboard height: " + keyboardHeight);
                    if (TCICNativeUIManager.getContainerOf(TCICNativeUIManager.this) == null) {
                        Logger.i(TAG, "onReceive", "mainRenderView is null");
                    } else {
                        TCICNativeUIManager.getContainerOf(TCICNativeUIManager.this).onKeyboardHeightChanged(keyboardHeight);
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
