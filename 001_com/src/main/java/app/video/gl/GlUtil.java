/*
 * Compiles and links GLSL ES shader pairs into programs and draws a full textured quad with them,
 * and a GL context must be current on the calling thread. createProgram compiles both shaders
 * through loadShader, links them and throws with the driver's info log on failure. drawQuad feeds
 * two-float attributes from client-side buffers and draws four vertices. VERTEX_SHADER passes the
 * position through and hands the texture coordinate on, so a renderer only supplies a fragment
 * shader that reads the textureCoordinate varying.
 */
package app.video.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Shader program building shared by the renderers.
 */
class GlUtil {

    static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The shaders stay alive while attached; deleting them here frees them with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        // On a link failure the program is deleted, and because its attached shaders are already
        // flagged for deletion, all three objects are freed.
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("link program failed: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // The driver's log is read before the shader is deleted, because the log is lost once the
        // shader is gone.
        if (status[0] == GLES20.GL_FALSE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("compile shader failed: " + log);
        }
        return shader;
    }

    /**
     * Feeds the quad to the program's "position" and "inputTextureCoordinate" attributes and draws it.
     */
    static void drawQuad(int program, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        int position = GLES20.glGetAttribLocation(program, "position");
        int textureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // GL reads from the buffer's current position, so it is rewound first. Without this, a
        // buffer left at another position would be drawn from an offset.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinate);
        // Four vertices in strip order make two triangles that cover the quad, so each buffer must
        // hold at least 8 floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoordinate);
    }

    static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate;\n"
            + "}\n";
}
