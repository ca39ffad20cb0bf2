package app.video.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Draws I420 frames: the Y, U and V planes go into three luminance textures and a shader turns
 * them into RGB (BT.601, video range). Runs on the thread where the EGL context is current.
 */
public class YuvRenderer {
    /**
     * Subtracting 0.0625 and multiplying by 1.164 stretches video-range luma (16..235) to 0..1.
     * Subtracting 0.5 centres U and V on zero.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D yTexture;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D vTexture;\n"
            + "void main() {\n"
            + "    float y = 1.164 * (texture2D(yTexture, textureCoordinate).r - 0.0625);\n"
            + "    float u = texture2D(uTexture, textureCoordinate).r - 0.5;\n"
            + "    float v = texture2D(vTexture, textureCoordinate).r - 0.5;\n"
            + "    gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
            + "}\n";
    private static final String[] SAMPLERS = {"yTexture", "uTexture", "vTexture"};

    public int program = 0;
    /**
     * Index 0 is Y, 1 is U and 2 is V. This matches both the plane order in the data and SAMPLERS.
     */
    public final int[] textures = new int[3];

    public void init() {
        program = GlUtil.createProgram(GlUtil.VERTEX_SHADER, FRAGMENT_SHADER);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Uploads one I420 frame: a width x height Y plane followed by the U and V planes at half
     * width and half height (rounded up).
     */
    public void updateYuvData(byte[] data, int width, int height) {
        // Example: 641x481 gives 321x241 chroma planes. data must then hold at least 308321 + 2 *
        // 77361 = 463043 bytes, or ByteBuffer.wrap throws IndexOutOfBoundsException.
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int[] widths = {width, chromaWidth, chromaWidth};
        int[] heights = {height, chromaHeight, chromaHeight};
        // Rows of odd widths are not 4-byte aligned.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        int offset = 0;
        for (int i = 0; i < 3; i++) {
            int size = widths[i] * heights[i];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // glTexImage2D reallocates each plane on every call, so the frame size may change
            // between frames. slice() makes the buffer start at this plane's first byte.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, widths[i], heights[i], 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, offset, size).slice());
            offset += size;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * textureId is not used: the frame is the one last given to updateYuvData.
     */
    public void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        for (int i = 0; i < 3; i++) {
            // Texture unit i matches sampler i in SAMPLERS.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[i]), i);
        }
        GlUtil.drawQuad(program, vertexBuffer, textureBuffer);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        // Leaves unit 0 active, as it was by default.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // Before init the ids are 0, which glDeleteTextures ignores.
        GLES20.glDeleteTextures(3, textures, 0);
    }
}
