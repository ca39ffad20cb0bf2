package app.video.gl;

/**
 * Clockwise rotation applied to a frame when it is drawn.
 */
public enum Rotation {
    /**
     * Only ROTATION_90 and ROTATION_270 swap the frame's width and height in TextureGeometry.
     */
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
