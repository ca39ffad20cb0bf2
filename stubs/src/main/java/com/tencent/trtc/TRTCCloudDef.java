// Stand-in for the audio/video engine library; see README.md.
package com.tencent.trtc;

/**
 * Stand-in for the audio/video engine library: its constants and the plain value classes the SDK
 * reads or fills. Stream types are 0 big, 1 small, 2 sub; fill mode 0 fills, 1 fits (the callers
 * compare against these numbers).
 */
public class TRTCCloudDef {

    public static final int TRTC_VIDEO_STREAM_TYPE_BIG   = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_SMALL = 1;
    public static final int TRTC_VIDEO_STREAM_TYPE_SUB   = 2;

    public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;

    public static final int TRTC_VIDEO_MIRROR_TYPE_ENABLE  = 1;
    public static final int TRTC_VIDEO_MIRROR_TYPE_DISABLE = 2;

    public static final int TRTC_AUDIO_QUALITY_DEFAULT = 2;

    public static final int TRTC_AUDIO_ROUTE_SPEAKER  = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    /** Room entry parameters. */
    public static class TRTCParams {
        public int    sdkAppId;
        public String userId;
        public String userSig;
        public int    roomId;
        public String strRoomId;
        public String privateMapKey;
        public int    role;
    }

    /** Video encoder settings of one stream. */
    public static class TRTCVideoEncParam {
        public int     videoResolution;
        public int     videoResolutionMode;
        public int     videoFps;
        public int     videoBitrate;
        public int     minVideoBitrate;
        public boolean enableAdjustRes;
    }

    public static class TRTCNetworkQosParam {
        public int preference;
        public int controlMode;
    }

    public static class TRTCRenderParams {
        public int fillMode;
        public int mirrorType;
        public int rotation;
    }

    /**
     * This stub holds no fields, unlike the library class, which carries the screen-share options.
     */
    public static class TRTCScreenShareParams {
    }

    public static class TRTCQuality {
        public String userId;
        public int    quality;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int    volume;
    }

    /**
     * Empty here, while the library's result reports each server's measured quality and loss.
     */
    public static class TRTCSpeedTestResult {
    }

    /** A video frame handed to a render listener: a texture (bufferType 3) or I420 bytes (bufferType 2, pixelFormat 1). */
    public static class TRTCVideoFrame {
        public int         pixelFormat;
        public int         bufferType;
        public TRTCTexture texture;
        public byte[]      data;
        public int         width;
        public int         height;
    }

    public static class TRTCTexture {
        public int                                           textureId;
        public javax.microedition.khronos.egl.EGLContext     eglContext10;
        public android.opengl.EGLContext                     eglContext14;
    }
}
