package app.video.gl;

import android.util.Pair;
import android.widget.ImageView;

/**
 * Quad and texture coordinates for drawing a frame into a surface as a triangle strip
 * (bottom-left, bottom-right, top-left, top-right).
 */
public class TextureGeometry {
    /**
     * The full clip-space square, in triangle-strip order. Scaling these values is what leaves the
     * CENTER bars.
     */
    public static final float[] VERTEX_COORDS = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };
    /**
     * Texture t = 0 is the first row of the frame (its top), so a frame whose rows are stored top
     * first is drawn upright.
     */
    public static final float[] TEXTURE_COORDS = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f,
    };

    /**
     * Returns (vertex coordinates, texture coordinates) that draw an inputWidth x inputHeight frame,
     * turned clockwise by rotation and then mirrored left-right when flip is set, into an
     * outputWidth x outputHeight surface. CENTER fits the whole frame and leaves bars; any other
     * scale type (CENTER_CROP) fills the surface and crops the frame.
     */
    public static Pair<float[], float[]> calculateCoordinates(ImageView.ScaleType scaleType, Rotation rotation,
                                                             boolean flip, int inputWidth, int inputHeight,
                                                             int outputWidth, int outputHeight) {
        boolean quarterTurn = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
        // Size of the frame as shown, after rotation.
        float shownWidth = quarterTurn ? inputHeight : inputWidth;
        float shownHeight = quarterTurn ? inputWidth : inputHeight;
        float scaleX = 1f, scaleY = 1f, cropX = 0f, cropY = 0f;
        // If any size is zero or negative, the whole quad and the whole texture are used.
        if (shownWidth > 0 && shownHeight > 0 && outputWidth > 0 && outputHeight > 0) {
            float shownRatio = shownWidth / shownHeight;
            float outputRatio = (float) outputWidth / outputHeight;
            if (scaleType == ImageView.ScaleType.CENTER) {
                if (shownRatio > outputRatio) {
                    // Example: a 1920x1080 frame (ratio 1.778) in a 1080x1080 surface gives scaleY
                    // = 1 / 1.778 = 0.5625. The quad covers 56% of the height, with bars above and
                    // below.
                    scaleY = outputRatio / shownRatio;
                } else {
                    scaleX = shownRatio / outputRatio;
                }
            } else {
                // Fraction cut from each side of the shown frame.
                if (shownRatio > outputRatio) {
                    // Same sizes: cropX = (1 - 0.5625) / 2 = 0.21875 is cut from both the left and
                    // the right.
                    cropX = (1f - outputRatio / shownRatio) / 2f;
                } else {
                    cropY = (1f - shownRatio / outputRatio) / 2f;
                }
            }
        }
        // The shown x axis runs along the frame's t axis after a quarter turn.
        float cropS = quarterTurn ? cropY : cropX;
        float cropT = quarterTurn ? cropX : cropY;

        float[] vertex = new float[8];
        float[] texture = new float[8];
        for (int i = 0; i < 4; i++) {
            vertex[2 * i] = VERTEX_COORDS[2 * i] * scaleX;
            vertex[2 * i + 1] = VERTEX_COORDS[2 * i + 1] * scaleY;
            // Corner in the shown picture: a to the right, b downwards, both 0..1.
            float a = (VERTEX_COORDS[2 * i] + 1f) / 2f;
            // Clip y = +1 is the top, so b = 0 there.
            float b = 1f - (VERTEX_COORDS[2 * i + 1] + 1f) / 2f;
            if (flip) {
                // The mirroring is done in shown space, after rotation, so it flips the picture
                // left-right as seen.
                a = 1f - a;
            }
            // Undo the clockwise rotation to find the corner in the frame (s right, t down).
            float s, t;
            switch (rotation) {
                case ROTATION_90:
                    // A clockwise quarter turn moves frame point (s, t) to shown point (1 - t, s).
                    // Example: shown top-left (0, 0) reads the frame's bottom-left (s = 0, t = 1).
                    s = b;
                    t = 1f - a;
                    break;
                case ROTATION_180:
                    s = 1f - a;
                    t = 1f - b;
                    break;
                case ROTATION_270:
                    s = 1f - b;
                    t = a;
                    break;
                default:
                    s = a;
                    t = b;
                    break;
            }
            // Maps 0..1 onto cropS..1 - cropS. With cropS = 0.21875, that is 0.21875..0.78125.
            texture[2 * i] = cropS + s * (1f - 2f * cropS);
            texture[2 * i + 1] = cropT + t * (1f - 2f * cropT);
        }
        return new Pair<>(vertex, texture);
    }
}
