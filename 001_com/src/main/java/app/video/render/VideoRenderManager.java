/*
 * Base class for render managers. It holds the views keyed by string, the layout params, the local
 * layout params, and the context and engine holder that init sets. Subclasses decide how views are
 * looked up and removed. reset clears the maps and the local params, and release also drops the
 * engine holder. muteLocal acts only when local layout params exist, and it forwards video or
 * audio mute only while the classroom state reports the camera or the mic as on.
 */
package app.video.render;

import android.content.Context;

import app.classroom.ClassroomState;
import app.trtc.video.TRTCVideoManager;
import com.tencent.tcic.core.model.params.ui.UserLayoutParams;
import com.tencent.tcic.core.render.ui.ITCICVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class to manage video render views
 */
public abstract class VideoRenderManager {
    public static final String KEYBOARD_EVENT_ACTION = "com.tencent.tcic.core.render.ui.ACTION_KEYBOARD_EVENT";
    public final Map<String, ITCICVideoView> videoViews = new HashMap<>();
    public final Map<String, UserLayoutParams> layoutParamsMap = new HashMap<>();
    public TRTCVideoManager engineHolder;
    public Context context;
    public UserLayoutParams localLayoutParams;

    /**
     * Returns this so the call can be chained after construction.
     */
    public VideoRenderManager init(Context context, TRTCVideoManager engineHolder) {
        this.context = context;
        this.engineHolder = engineHolder;
        return this;
    }

    public Map<String, ITCICVideoView> getVideoViews() {
        return videoViews;
    }

    public Map<String, UserLayoutParams> getLayoutParamsMap() {
        return layoutParamsMap;
    }

    /**
     * Re-keys the params by user id. If two entries share a user id, only one survives, and which
     * one depends on HashMap iteration order.
     */
    public Map<String, UserLayoutParams> getLayoutParamsByUserId() {
        Map<String, UserLayoutParams> map = new HashMap<>(32);
        for (UserLayoutParams params : layoutParamsMap.values()) {
            map.put(params.getUserId(), params);
        }
        return map;
    }

    /**
     * For example, buildTag("u1", 1) gives "u1_1".
     */
    public static String buildTag(String userId, int streamType) {
        return userId + "_" + streamType;
    }

    public abstract ITCICVideoView getVideoView(String userId, int streamType);

    public abstract ITCICVideoView removeVideoView(String userId, int streamType);

    /**
     * No-op by default, for subclasses to override.
     */
    public void updateLayout(UserLayoutParams params) {

    }

    public void removeLayout(UserLayoutParams params) {

    }

    public void release() {
        // reset runs first so that subclass cleanup happens while engineHolder is still set.
        reset();
        engineHolder = null;
    }

    public UserLayoutParams getLocalLayoutParams() {
        return localLayoutParams;
    }

    public void reset() {
        videoViews.clear();
        layoutParamsMap.clear();
        localLayoutParams = null;
    }

    public void muteLocal(boolean mute) {
        if (localLayoutParams != null) {
            if (ClassroomState.getInstance().getCamera()) {
                // The flag is passed straight through, so false unmutes.
                engineHolder.getCloud().muteLocalVideo(mute);
            }
            if (ClassroomState.getInstance().getMic()) {
                engineHolder.getCloud().muteLocalAudio(mute);
            }
        }
    }
}
