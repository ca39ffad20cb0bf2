/*
 * Draws one user's single video stream onto a Surface with EGL and GLES20, on a HandlerThread that
 * each instance owns. The public start, stop, destroy and onVideoFrame methods only post messages
 * to that thread, and handleMessage runs them there in order. The EGL core and the renderers are
 * therefore created and released on the render thread, and setSurface blocks until that release
 * has happened. renderFrame builds the GL state lazily from the first frame after a reset, sharing
 * the frame's EGL context when the frame carries a texture. It recomputes the vertex and texture
 * coordinates only when the frame size or the surface size changes.
 */
package app.video.render;

import app.video.egl.EglCore;
import app.video.gl.TextureRenderer;
import app.video.gl.Rotation;
import app.video.gl.TextureGeometry;
import app.video.gl.YuvRenderer;
import app.util.pair.IntPair;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.Surface;
import android.widget.ImageView;

import com.tencent.tcic.TCICManager;
import com.tencent.tcic.common.log.Logger;
import com.tencent.tcic.core.Config;
import com.tencent.tcic.core.model.params.trtc.LocalPreviewParams;
import com.tencent.tcic.core.model.params.trtc.RemotePreviewParams;
import com.tencent.trtc.TRTCCloudDef;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * SameLayerVideoView 内部使用，用于渲染视频帧
 */
public class InternalVideoRenderView implements Handler.Callback {

    public static final String TAG = "InternalVideoRenderView";
    /**
     * The message codes that handleMessage dispatches. Each one is handled on the render thread,
     * in the order it was posted.
     */
    public static final int MSG_START_RENDER = 1;
    public static final int MSG_STOP_RENDER = 2;
    public static final int MSG_RENDER_FRAME = 3;
    public static final int MSG_DESTROY = 4;
    /**
     * renderType decides which renderer initGlComponent builds and which one renderFrame draws
     * with. renderFrame sets it again from the buffer type of every frame.
     */
    public static final int RENDER_TYPE_TEXTURE = 0, RENDER_TYPE_YUV = 1;
    public final String userId;
    /**
     * These are direct buffers in native byte order because GLES reads vertex attribute data from
     * native memory. updateGeometry overwrites both buffers whenever the sizes change.
     */
    public final FloatBuffer vertexBuffer;
    public final FloatBuffer textureBuffer;
    public final HandlerThread renderThread;
    public final RenderHandler renderHandler;
    public final int streamType;
    public Surface surface;
    public EglCore eglCore;
    public TextureRenderer textureRenderer;
    public YuvRenderer yuvRenderer;
    public int renderType = RENDER_TYPE_TEXTURE;
    /**
     * The frame size and surface size that the current coordinates were computed for. The zeros
     * left by resetSizes make the next frame compute them again.
     */
    public IntPair lastInputSize = new IntPair();
    public IntPair lastOutputSize = new IntPair();
    /**
     * This object is final and updated in place by setSurfaceSize. renderFrame uses it both as the
     * viewport and as the output size for the geometry.
     */
    public final IntPair surfaceSize = new IntPair();
    /**
     * When true, renderFrame drops every frame. It starts out false, so frames render even before
     * start is called. stop and destroy set it, and start clears it.
     */
    public boolean paused = false;
    /**
     * renderedCount counts frames that reached swapBuffers. frameCount counts every frame passed
     * to onVideoFrame, including frames for another user or stream. start resets both, and stop
     * logs them as rendered/received.
     */
    public int renderedCount = 0;
    public int frameCount = 0;

    /**
     * The constructor starts the render thread at once, so each instance holds a live thread until
     * the destroy message runs.
     */
    public InternalVideoRenderView(String userId, int streamType) {
        this.userId = userId;
        this.streamType = streamType;
        vertexBuffer = ByteBuffer.allocateDirect(Float.BYTES * TextureGeometry.VERTEX_COORDS.length).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        // position(0) rewinds the buffer after put, so readers start at the first coordinate and
        // not at the end.
        vertexBuffer.put(TextureGeometry.VERTEX_COORDS).position(0);

        textureBuffer = ByteBuffer.allocateDirect(Float.BYTES * TextureGeometry.TEXTURE_COORDS.length).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(TextureGeometry.TEXTURE_COORDS).position(0);

        // The thread name carries the user id and stream type, for example
        // "InternalVideoRenderView_u1_0".
        renderThread = new HandlerThread("InternalVideoRenderView_" + this.userId + "_" + streamType);
        renderThread.start();
        renderHandler = new RenderHandler(renderThread.getLooper(), this);
        Logger.d(TAG, "InternalVideoRenderView: userId = " + this.userId + ", streamType = "
                + streamType);
    }

    /**
     * 销毁InternalVideoRenderView
     */
    private void destroyInternal() {
        Logger.d(TAG, "destroyInternal: ", "userId: " + userId);
        // The GL objects are released before the thread quits, because they have to be released on
        // the thread that created them.
        uninitGlComponent();
        paused = true;
        // Looper.quit discards any messages still queued behind this one. After it, sendToTarget
        // is not delivered, and postAndWait returns without running its task.
        renderThread.quit();
    }

    /**
     * 开始渲染
     */
    private void startRenderInternal() {
        Logger.d(TAG, "startRenderInternal", "userId: " + userId);
        // Throwing away the old EGL state and sizes here means the next frame rebuilds the context
        // and the geometry from scratch before it draws.
        uninitGlComponent();
        paused = false;
    }

    /**
     * 停止渲染，并释放资源
     */
    private void stopRenderInternal() {
        Logger.d(TAG, "stopRenderInternal", "userId: " + userId);
        uninitGlComponent();
        paused = true;
    }

    /**
     * 销毁OpenGL相关资源
     */
    private void uninitGlComponent() {
        Logger.d(TAG, "uninitGlComponent", userId);
        // The renderers are released first, while the EGL core they were built under still exists.
        if (textureRenderer != null) {
            textureRenderer.release();
            textureRenderer = null;
        }
        if (yuvRenderer != null) {
            yuvRenderer.release();
            yuvRenderer = null;
        }
        if (eglCore != null) {
            // The context is detached from this thread before the core is released.
            eglCore.makeNothingCurrent();
            eglCore.release();
            eglCore = null;
        }

        // Clearing the sizes makes the next GL state compute its coordinates again instead of
        // keeping stale ones.
        resetSizes();
    }

    /**
     * 销毁视频渲染视图
     */
    public void destroy() {
        Logger.i(TAG, "destroy", "userId: " + userId);
        // Asynchronous; it runs on the render thread after any frames already queued there, and
        // ends that thread.
        renderHandler.obtainMessage(MSG_DESTROY).sendToTarget();
    }

    /**
     * Uses the same "userId_streamType" format as VideoRenderManager.buildTag, so user "u1" on
     * stream 0 gives "u1_0".
     */
    public String getRenderKey() {
        return userId + "_" + streamType;
    }

    public int getStreamType() {
        return streamType;
    }

    public Surface getSurface() {
        return surface;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 清空本地渲染所需的尺寸
     * <p>
     * 用于刷新画面贴边样式
     */
    public void resetSizes() {
        // A zero size only matches a frame or surface that is itself zero wide or high, so in
        // practice this always forces a recompute.
        this.lastInputSize.first = 0;
        this.lastInputSize.second = 0;
        this.lastOutputSize.first = 0;
        this.lastOutputSize.second = 0;
    }

    /**
     * 开始视频渲染
     */
    public void start() {
        Logger.i(TAG, "start", "userId: " + userId);
        renderHandler.obtainMessage(MSG_START_RENDER).sendToTarget();
        // The counters are reset on the calling thread. Clearing paused and dropping the GL state
        // happen later, when MSG_START_RENDER runs on the render thread.
        renderedCount = 0;
        frameCount = 0;
    }

    /**
     * 停止视频渲染
     */
    public void stop() {
        Logger.i(TAG, "stop: ", "userId: " + userId + ", renderCount: "
                + renderedCount + "/" + frameCount);
        renderHandler.obtainMessage(MSG_STOP_RENDER).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_RENDER:
                startRenderInternal();
                break;
            case MSG_STOP_RENDER:
                stopRenderInternal();
                break;
            case MSG_RENDER_FRAME:
                renderFrame((TRTCCloudDef.TRTCVideoFrame) msg.obj);
                break;
            case MSG_DESTROY:
                destroyInternal();
                break;
        }
        // Returning false lets the Handler also call its own handleMessage. RenderHandler does not
        // override it, so nothing more happens.
        return false;
    }

    @Override
    public String toString() {
        return "InternalVideoRenderView{" +
                "surface=" + surface +
                ", surfaceSize=" + surfaceSize.toString() +
                ", userId='" + userId + '\'' +
                ", streamType=" + streamType +
                '}';
    }

    /**
     * Chooses a rotation and a scale type depending on whose stream this is. TextureGeometry then
     * turns the frame size and the surface size into vertex and texture coordinates, which are
     * written into the two buffers. The sizes used are recorded so that renderFrame can skip this
     * step while they stay the same.
     */
    private void updateGeometry(TRTCCloudDef.TRTCVideoFrame frame) {
        Logger.d(TAG, "renderInternal: lastInputSize.width != frame.width || lastInputSize.height != frame.height\n" +
                "                || lastOutputSize.width != surfaceSize.width\n" +
                "                || lastOutputSize.height != surfaceSize.height");
        Rotation rotation = Rotation.NORMAL;
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        final Config config = TCICManager.getInstance().getConfig();

        // The stream counts as local when its user id equals the configured user id of this
        // client.
        if (userId.equals(config.getUserId())) {
            // 本地画面：填充模式取自本地预览参数
            LocalPreviewParams localPreviewParams =
                    TCICManager.getInstance().getVideoManager().getLocalPreviewParams();
            if (null != localPreviewParams) {
                scaleType = getScaleType(localPreviewParams.getFillMode());
            }
            // 前置摄像头不旋转，否则旋转 180 度
            rotation =
                    TCICManager.getInstance().getVideoManager()
                            .getCloud().getDeviceManager().isFrontCamera()
                            ? Rotation.NORMAL : Rotation.ROTATION_180;
        } else {
            // 远端画面：填充模式取自远端预览参数
            rotation = Rotation.ROTATION_180;
            RemotePreviewParams remotePreviewParams =
                    TCICManager.getInstance().getVideoManager().getRemotePreviewParams(userId, streamType);
            if (null != remotePreviewParams) {
                scaleType = getScaleType(remotePreviewParams.getFillMode());
            } else if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
                // A remote sub stream with no preview params is shown without cropping. Any other
                // remote stream with no params keeps CENTER_CROP.
                scaleType = ImageView.ScaleType.CENTER;
            }
        }

        Logger.i(TAG, "renderInternal", "userId = "
                + userId + ", fileMode = " + scaleType + ", rotation = " + rotation
                + ", renderType: " + renderType);
        final Pair<float[], float[]> result =
                TextureGeometry.calculateCoordinates(scaleType, rotation, true,
                        frame.width, frame.height,
                        surfaceSize.first, surfaceSize.second);
        vertexBuffer.clear();
        vertexBuffer.put(result.first);
        textureBuffer.clear();
        textureBuffer.put(result.second);

        // New IntPair objects replace the old ones. renderFrame compares the next frame's size
        // against these.
        lastInputSize = new IntPair(frame.width, frame.height);
        lastOutputSize = new IntPair(surfaceSize.first, surfaceSize.second);
    }

    /**
     * Maps 1, 2 and 3 to quarter turns of 90, 180 and 270 degrees. Every other value, including 0
     * and negative numbers, gives NORMAL.
     */
    private Rotation getRotationForAngle(int rotation) {
        Rotation rotationDefinition;
        switch (rotation) {
            case 1:
                rotationDefinition = Rotation.ROTATION_90;
                break;
            case 2:
                rotationDefinition = Rotation.ROTATION_180;
                break;
            case 3:
                rotationDefinition = Rotation.ROTATION_270;
                break;
            default:
                rotationDefinition = Rotation.NORMAL;
                break;
        }
        return rotationDefinition;
    }

    /**
     * 设置视频渲染视图的 Surface
     *
     * @param surface Surface 对象
     */
    public void setSurface(Surface surface) {
        // The old EGL state belongs to the previous surface, so it is dropped on the render
        // thread, which uses it. It is rebuilt lazily when the next frame arrives.
        this.surface = surface;
        renderHandler.postAndWait(this::uninitGlComponent);
        Logger.d(TAG, "setSurface", "userId = " + userId + ", surface: " + surface);
    }

    /**
     * This only stores the size. The next frame sees that lastOutputSize differs and recomputes
     * the geometry, and it also uses the new viewport.
     */
    public void setSurfaceSize(int width, int height) {
        this.surfaceSize.first = width;
        this.surfaceSize.second = height;
        Logger.d(TAG, "surfaceSize", "(" + this.surfaceSize.first + ", " + this.surfaceSize.second + ")");
    }

    public void onVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        // The count is taken before the user and stream filter, so frames that are dropped here
        // are counted as well.
        frameCount += 1;
        if (this.userId.equals(userId) && this.streamType == streamType) {
            if (frame.texture != null) {
                // glFinish blocks the calling thread until its pending GL commands are complete.
                // The texture that the render thread samples through the shared context is then
                // fully written.
                GLES20.glFinish();
            }
            // The frame object itself is queued, not a copy, and it is read later on the render
            // thread.
            renderHandler.obtainMessage(MSG_RENDER_FRAME, frame).sendToTarget();
        }
    }

    /**
     * 初始化 OpenGL 相关组件
     *
     * @param sharedContext EGLContext 对象
     */
    private void initGlComponent(Object sharedContext) {
        // Without a surface there is nothing to bind. eglCore stays null, renderFrame drops the
        // frame, and the next frame tries again.
        if (surface == null) {
            Logger.d(TAG, "initGlComponent", "surface == null");
            return;
        }
        Logger.d(TAG, "initGlComponent", "userId = " + userId + ", surface: " + surface);
        try {
            Logger.d(TAG, "initGlComponent", "create EglCore");
            // Only an EGL10 context takes the javax branch. null also falls to the android.opengl
            // cast, because casting null always succeeds. A non-null object of any other type
            // throws ClassCastException, which the catch below handles.
            if (sharedContext instanceof javax.microedition.khronos.egl.EGLContext) {
                Logger.i(TAG, "initGlComponent", "EGLContext = javax.microedition.khronos.egl.EGLContext");
                eglCore = new EglCore((javax.microedition.khronos.egl.EGLContext) sharedContext, surface);
            } else {
                Logger.i(TAG, "initGlComponent", "EGLContext = android.opengl.EGLContext");
                eglCore = new EglCore((android.opengl.EGLContext) sharedContext, surface);
            }
        } catch (Exception exception) {
            Logger.e(TAG, "initGlComponent", "create EglCore failed.", -1, exception.toString());
            // eglCore is still null after a failure, so every later frame attempts creation again.
            return;
        }
        eglCore.makeCurrent();

        // Only the renderer for the current renderType is built. If the frame type changes later,
        // renderFrame sees the missing renderer and rebuilds everything.
        if (renderType == RENDER_TYPE_TEXTURE) {
            textureRenderer = new TextureRenderer();
            textureRenderer.init();
        } else if (renderType == RENDER_TYPE_YUV) {
            yuvRenderer = new YuvRenderer();
            yuvRenderer.init();
        }
        this.paused = false;
    }

    /**
     * A camera mode of 1 forces front and 2 forces back. Any other value falls back to the
     * device's current camera, which is queried even when it is not used.
     */
    private boolean resolveFrontCamera(int cameraMode) {
        boolean defaultValue = TCICManager.getInstance().getVideoManager()
                .getCloud().getDeviceManager().isFrontCamera();
        switch (cameraMode) {
            case 1:
                return true;
            case 2:
                return false;
        }
        return defaultValue;
    }

    /**
     * Only fill mode 1 maps to CENTER, which shows the whole frame without cropping. Every other
     * value, including 0, gives CENTER_CROP.
     */
    private ImageView.ScaleType getScaleType(int fillMode) {
        Logger.i(TAG, "getFillMode", "fillMode = " + fillMode);
        switch (fillMode) {
            case 1:
                return ImageView.ScaleType.CENTER;
            default:
                return ImageView.ScaleType.CENTER_CROP;
        }
    }

    private void renderFrame(TRTCCloudDef.TRTCVideoFrame frame) {
        // Frames arriving after stop or destroy, or before a new start, are dropped here without
        // touching GL.
        if (paused) {
            Logger.i(TAG, "renderInternal", "userId = " + userId);
            return;
        }

        // bufferType 3: 纹理；bufferType 2 且 pixelFormat 1: I420 字节数组
        if (frame.bufferType == 3) {
            renderType = RENDER_TYPE_TEXTURE;
        } else if (frame.pixelFormat == 1 &&
                frame.bufferType == 2) {
            renderType = RENDER_TYPE_YUV;
        } else {
            Logger.w(TAG, "renderInternal", "error video frame type");
            return;
        }
        // A frame type the GL state was not built for rebuilds it with this frame's context.
        if (eglCore != null && (renderType == RENDER_TYPE_TEXTURE ? textureRenderer : yuvRenderer) == null) {
            uninitGlComponent();
        }

        // The GL state is built lazily. An EGL10 context on the frame is preferred over an EGL14
        // one, and a frame without a texture gives no shared context.
        if (eglCore == null && surface != null) {
            Logger.d(TAG, "renderInternal", "mEglCore == null && surface ！= null");
            Object sharedContext = null;
            if (frame.texture != null) {
                Logger.d(TAG, "renderInternal: frame.texture != null");
                sharedContext = frame.texture.eglContext10 != null ?
                        frame.texture.eglContext10 : frame.texture.eglContext14;
            } else {
                Logger.d(TAG, "renderInternal", "frame.texture == null");
            }
            initGlComponent(sharedContext);
        }
        // A missing surface or a failed EGL creation both lead here, and the frame is dropped.
        if (eglCore == null) {
            Logger.d(TAG, "renderInternal", "mEglCore == null, (surface == null) is " + (surface == null));
            return;
        }

        // For example, after a reset the last sizes are 0x0. A 640x360 frame on a 1080x1920
        // surface then triggers updateGeometry, and later 640x360 frames on the same surface skip
        // it.
        if (lastInputSize.first != frame.width || lastInputSize.second != frame.height
                || lastOutputSize.first != surfaceSize.first
                || lastOutputSize.second != surfaceSize.second) {
            updateGeometry(frame);
        }

        // The context is made current again before every draw.
        eglCore.makeCurrent();
        GLES20.glViewport(0, 0, surfaceSize.first, surfaceSize.second);
        // Framebuffer 0 is the window surface owned by the EGL core, so the frame is drawn to the
        // screen and not to an offscreen target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The rebuild check above guarantees that the renderer matching renderType is non-null
        // here. The null check on the texture path is an extra guard, and the YUV path calls its
        // renderer directly.
        if (renderType == RENDER_TYPE_TEXTURE) {
            if (textureRenderer != null) {
                textureRenderer
                        .draw(frame.texture.textureId, vertexBuffer,
                                textureBuffer);
            }
        } else {
            // frame.data holds I420 bytes of frame.width by frame.height. Passing -1 as the
            // texture id tells the YUV renderer to draw from the data it has just uploaded.
            yuvRenderer.updateYuvData(frame.data, frame.width, frame.height);
            yuvRenderer.draw(-1, vertexBuffer, textureBuffer);
        }

        // swapBuffers presents the frame, and only frames that get this far are counted as
        // rendered.
        eglCore.swapBuffers();
        renderedCount++;
    }

    /**
     * Runs this view's messages on its render thread's looper. postAndWait lets another thread run
     * work there synchronously.
     */
    public static class RenderHandler extends Handler {
        public RenderHandler(Looper looper, Callback callback) {
            super(looper, callback);
        }

        /**
         * Blocks the caller until the runnable has run on this handler's looper. Calling it from
         * that same looper thread would wait forever. If interrupted, it returns without waiting,
         * and the runnable may still run later. Once the looper has quit, it returns at once.
         */
        public void postAndWait(Runnable runnable) {
            final CountDownLatch latch = new CountDownLatch(1);
            if (!this.post(() -> {
                runnable.run();
                latch.countDown();
            })) {
                return;
            }
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
