package app.video.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws a GL_TEXTURE_2D texture (the engine's texture frames) onto the current EGL surface. init,
 * draw and release run on the thread where the EGL context is current.
 */
public class TextureRenderer {
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n"
            + "}\n";

    /**
     * The program is 0 before init and after release. release does nothing while it is 0.
     */
    public int program = 0;

    public void init() {
        program = GlUtil.createProgram(GlUtil.VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * textureId must be a GL_TEXTURE_2D texture from a shared or current context. It is bound on
     * unit 0 and unbound afterwards.
     */
    public void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The uniform location is looked up on every draw.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputTexture"), 0);
        GlUtil.drawQuad(program, vertexBuffer, textureBuffer);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
