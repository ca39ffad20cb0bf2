/*
 * Keeps one SameLayerVideoView per user id, created the first time it is requested. Both lookup
 * and removal ignore streamType, so all streams of a user share one view. reset destroys the
 * renderer of every stream in every view before the base class clears its maps.
 */
package app.video.render;

import android.util.Log;

import com.tencent.tcic.core.render.ui.ITCICVideoView;

public class SameLayerRenderManager extends VideoRenderManager {

    public static final String TAG = "TCICSameLayerRenderingUIManager";

    @Override
    public ITCICVideoView getVideoView(String userId, int streamType) {
        Log.w(TAG, "getVideoRenderView: userId: " + userId);
        ITCICVideoView view = videoViews.get(userId);
        if (view != null) {
            return view;
        }

        // The view is cached under the user id alone, so a later request for another stream type
        // returns this same view.
        view = new SameLayerVideoView(userId);
        videoViews.put(userId, view);
        return view;
    }

    @Override
    public ITCICVideoView removeVideoView(String userId, int streamType) {
        return videoViews.remove(userId);
    }

    @Override
    public void reset() {
        // Each view owns a render thread per stream, which ends with the view.
        for (ITCICVideoView view : videoViews.values()) {
            // The cast relies on every stored view being a SameLayerVideoView, which is the only
            // type getVideoView here ever stores.
            for (InternalVideoRenderView renderer : ((SameLayerVideoView) view).streamRenderers.values()) {
                renderer.destroy();
            }
        }
        super.reset();
    }
}
