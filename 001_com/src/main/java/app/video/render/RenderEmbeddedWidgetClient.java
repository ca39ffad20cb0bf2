/*
 * Connects one embedded video element to the SameLayerVideoView of its user. The constructor reads
 * the "userid" and "streamtype" attributes and fetches that user's view from the UI manager. After
 * that, the element's surface callbacks drive the view. onSurfaceCreated hands over the surface,
 * which also starts the renderer for that stream, and registers a render callback. onRectChanged
 * forwards the element's size, and onSurfaceDestroyed and onDestroy stop the stream's renderer.
 * Every touch event is consumed.
 */
package app.video.render;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Surface;

import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget;
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClient;
import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.log.Logger;

import java.util.Map;

public class RenderEmbeddedWidgetClient implements IEmbeddedWidgetClient {
    public static final String TAG = "RenderEmbeddedWidgetClient";
    public final String userId;
    public final SameLayerVideoView renderView;
    public int streamType;

    public RenderEmbeddedWidgetClient(String tagName, Map<String, String> attributes, IEmbeddedWidget embeddedWidget) {
        Logger.i(TAG, "RenderEmbeddedWidgetClient", "tagName = "
                + tagName + ", attributes = " + attributes.toString());
        // A missing "userid" attribute leaves userId null.
        userId = attributes.get("userid");

        try {
            // parseInt throws NumberFormatException for a null or non-numeric value. That is
            // caught and logged, and streamType then keeps its default of 0.
            streamType = Integer.parseInt(attributes.get("streamtype"));
        } catch (NumberFormatException e) {
            Logger.e(TAG, "RenderEmbeddedWidgetClient", "render checkpoint", -1, e.toString());
        }

        Logger.i(TAG, "RenderEmbeddedWidgetClient",
                toString() + ", userId = " + userId);
        // The cast throws ClassCastException if the UI manager returns any view other than a
        // SameLayerVideoView.
        renderView = (SameLayerVideoView) TCICManager.getInstance()
                .getUiManager().getVideoView(userId, streamType);
    }

    private void addRenderCallback() {
        TCICManager.getInstance()
                .onAddRenderCallback(userId, streamType);
    }

    private void removeRenderCallback() {
        TCICManager.getInstance()
                .onRemoveRenderCallback(userId, streamType);
    }

    @Override
    public void onActive() {
        Logger.i(TAG, "onActive, userId = " + userId);
    }

    @Override
    public void onDeactive() {
        Logger.i(TAG, "onDeactive, userId = " + userId);
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy, userId = " + userId);
        // This only stops this stream's renderer. Its render thread stays alive and can be started
        // again.
        renderView.destroy(streamType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning true reports every touch as handled.
        return true;
    }

    @Override
    public void onRectChanged(Rect rect) {
        // The size comes from the rect's edges. Rect(10, 20, 330, 200) gives 320 by 180.
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        renderView.setSurfaceSize(width, height, streamType);
    }

    @Override
    public void onRequestRedraw() {
        Logger.i(TAG, "onRequestRedraw, userId = " + userId);
    }

    @Override
    public void onSurfaceCreated(Surface surface) {
        Logger.i(TAG, "onSurfaceCreated: ","render checkpoint [2]:" + userId);
        // The surface is set, and rendering started, before the render callback is registered with
        // the manager.
        renderView.setSurface(surface, streamType);
        addRenderCallback();
    }

    @Override
    public void onSurfaceDestroyed(Surface surface) {
        Logger.i(TAG, "onSurfaceDestroyed, userId = " + userId);
        // Rendering stops before the render callback is removed.
        renderView.destroy(streamType);
        removeRenderCallback();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public String toString() {
        return "RenderEmbeddedWidgetClient{" +
                "userId='" + userId + '\'' +
                ", streamType=" + streamType +
                '}';
    }
}
