/*
 * Routes one user's video frames and surface calls to one InternalVideoRenderView per stream type.
 * Each renderer, and the thread it owns, is created the first time any method names that stream.
 * onRenderVideoFrame drops frames for other users and routes the rest by stream type. destroy and
 * stopRender only stop a renderer, and SameLayerRenderManager.reset is what destroys them.
 */
package app.video.render;

import android.util.Log;
import android.view.Surface;

import com.tencent.tcic.core.render.ui.ITCICVideoView;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 同层渲染视频视图
 * <p>
 * 内部按流类型维护 InternalVideoRenderView 对象
 */
public class SameLayerVideoView implements TRTCCloudListener.TRTCVideoRenderListener,
        ITCICVideoView {
    public static final String TAG = "TCICVideoRenderView";
    public final String userId;
    /**
     * Keyed by stream type. Nothing in this class ever removes an entry.
     */
    public final Map<Integer, InternalVideoRenderView> streamRenderers = new HashMap<>(8);

    public SameLayerVideoView(String userId) {
        this.userId = userId;
        Log.d(TAG, "TCICVideoRenderView: userId = " + userId);
    }

    /**
     * Even a call such as destroy or getRenderKey creates a renderer, and starts its thread, for a
     * stream type that has none yet.
     */
    private InternalVideoRenderView getOrCreateRenderer(int streamType) {
        InternalVideoRenderView renderer = streamRenderers.get(streamType);
        if (renderer == null) {
            renderer = new InternalVideoRenderView(userId, streamType);
            streamRenderers.put(streamType, renderer);
        }
        return renderer;
    }

    /**
     * 销毁时停止对应流的渲染
     */
    public void destroy(int streamType) {
        Log.d(TAG, "destroy: " + this.userId);
        getOrCreateRenderer(streamType).stop();
    }

    public String getRenderKey(int streamType) {
        return getOrCreateRenderer(streamType).getRenderKey();
    }

    /**
     * 开始渲染指定流的画面
     *
     * @param streamType 流类型
     */
    public void startRender(int streamType) {
        Log.i(TAG, "start: " + this.userId);
        getOrCreateRenderer(streamType).start();
    }

    /**
     * 停止渲染指定流的画面
     *
     * @param streamType 流类型
     */
    public void stopRender(int streamType) {
        Log.d(TAG, "stop: " + this.userId);
        getOrCreateRenderer(streamType).stop();
    }

    @Override
    public void onRenderVideoFrame(String userId, int streamType,
                                   TRTCCloudDef.TRTCVideoFrame frame) {
        // A null userId argument throws NullPointerException here.
        if (!userId.equals(this.userId)) {
            return;
        }

        getOrCreateRenderer(streamType).onVideoFrame(userId, streamType, frame);
    }

    @Override
    public String toString() {
        return "TCICVideoRenderView{" +
                ", userId='" + userId + '\'' +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setSurface(Surface surface, int streamType) {
        Log.d(TAG, "setSurface: " + userId + ", surface: " + surface + ", streamType = " + streamType);
        getOrCreateRenderer(streamType).setSurface(surface);
        // setSurface has already released the old GL state on the render thread before this
        // returns. start then posts a message that clears paused, so the next frame builds GL for
        // the new surface.
        getOrCreateRenderer(streamType).start();
    }

    public void setSurfaceSize(int width, int height, int streamType) {
        getOrCreateRenderer(streamType).setSurfaceSize(width, height);
    }
}
