/*
 * Creates an OpenGL ES 2 rendering context with an 8-bit RGBA window surface on the default
 * display, through either the EGL10 or the EGL14 API. The constructor that ran fills only its own
 * set of fields, and makeCurrent, makeNothingCurrent, swapBuffers and release choose their path by
 * whether egl10 is non-null. Callers construct, call makeCurrent before any GL call, then draw and
 * swapBuffers for each frame, and finally call release. Once the display is initialized, a failing
 * step in a constructor destroys what was already created and then throws.
 */
package app.video.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;

/**
 * An OpenGL ES 2 context that shares textures with the producer's context (EGL10 or EGL14) and
 * draws into a window surface. Every call is made on the one thread that owns it.
 */
public class EglCore {
    /**
     * Attribute key that CONTEXT_ATTRIBS pairs with the value 2, which asks for an OpenGL ES 2
     * context.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    /**
     * Key/value pairs ending with EGL_NONE. The same array serves both APIs because the EGL10 and
     * EGL14 constants carry the values fixed by the EGL standard.
     */
    private static final int[] CONFIG_ATTRIBS = {
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_ALPHA_SIZE, 8,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
            EGL10.EGL_NONE
    };
    private static final int[] CONTEXT_ATTRIBS = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

    // EGL10 path (the producer's context is a javax.microedition.khronos.egl.EGLContext)
    public EGL10 egl10;
    public javax.microedition.khronos.egl.EGLDisplay display10;
    public javax.microedition.khronos.egl.EGLContext context10;
    public javax.microedition.khronos.egl.EGLSurface surface10;

    // EGL14 path
    public EGLDisplay display14;
    public EGLContext context14;
    public EGLSurface surface14;

    /**
     * @param sharedContext the producer's EGL10 context, or null for none
     * @param surface       the window to draw into
     */
    public EglCore(javax.microedition.khronos.egl.EGLContext sharedContext, Surface surface) {
        // Both overloads take a context as the first argument, so a plain null is ambiguous at
        // compile time and callers must cast it to pick the EGL10 or the EGL14 path.
        egl10 = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        display10 = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The int[2] receives the major and minor version, which are not used. Nothing has been
        // created yet at this point, so the constructor throws without calling release.
        if (display10 == EGL10.EGL_NO_DISPLAY || !egl10.eglInitialize(display10, new int[2])) {
            throw new RuntimeException("eglInitialize failed: 0x" + Integer.toHexString(egl10.eglGetError()));
        }
        javax.microedition.khronos.egl.EGLConfig[] configs = new javax.microedition.khronos.egl.EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested and the first match is used. A count of 0 means no config
        // has 8-bit RGBA, ES 2 rendering and window support.
        if (!egl10.eglChooseConfig(display10, CONFIG_ATTRIBS, configs, 1, numConfigs) || numConfigs[0] <= 0) {
            release();
            throw new RuntimeException("eglChooseConfig failed: 0x" + Integer.toHexString(egl10.eglGetError()));
        }
        // Sharing only works if the producer's context is on the same display. If it is not,
        // creation fails and the check below throws.
        context10 = egl10.eglCreateContext(display10, configs[0],
                sharedContext == null ? EGL10.EGL_NO_CONTEXT : sharedContext, CONTEXT_ATTRIBS);
        if (context10 == null || context10 == EGL10.EGL_NO_CONTEXT) {
            release();
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(egl10.eglGetError()));
        }
        surface10 = egl10.eglCreateWindowSurface(display10, configs[0], surface, new int[]{EGL10.EGL_NONE});
        if (surface10 == null || surface10 == EGL10.EGL_NO_SURFACE) {
            release();
            throw new RuntimeException("eglCreateWindowSurface failed: 0x" + Integer.toHexString(egl10.eglGetError()));
        }
    }

    /**
     * @param sharedContext the producer's EGL14 context, or null for none
     * @param surface       the window to draw into
     */
    public EglCore(EGLContext sharedContext, Surface surface) {
        // This path leaves egl10 null, which the shared methods test to choose the EGL14 calls.
        display14 = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The single version array receives the major version at index 0 and the minor version at
        // index 1.
        if (display14 == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display14, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display14, CONFIG_ATTRIBS, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] <= 0) {
            release();
            throw new RuntimeException("eglChooseConfig failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        context14 = EGL14.eglCreateContext(display14, configs[0],
                sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext, CONTEXT_ATTRIBS, 0);
        if (context14 == null || context14 == EGL14.EGL_NO_CONTEXT) {
            release();
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        surface14 = EGL14.eglCreateWindowSurface(display14, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        if (surface14 == null || surface14 == EGL14.EGL_NO_SURFACE) {
            release();
            throw new RuntimeException("eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /**
     * Binds the context to the calling thread with the same surface for drawing and reading. GL
     * calls from the renderers fail without this, and a failure throws without the EGL error code.
     */
    public void makeCurrent() {
        boolean ok = egl10 != null
                ? egl10.eglMakeCurrent(display10, surface10, surface10, context10)
                : EGL14.eglMakeCurrent(display14, surface14, surface14, context14);
        if (!ok) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * The results are ignored, so teardown can run this even after a failed makeCurrent.
     */
    public void makeNothingCurrent() {
        if (egl10 != null) {
            egl10.eglMakeCurrent(display10, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        } else if (display14 != null) {
            EGL14.eglMakeCurrent(display14, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
    }

    /**
     * Returns false instead of throwing when the swap fails, for example when the window is gone,
     * and leaves the decision to the caller.
     */
    public boolean swapBuffers() {
        return egl10 != null
                ? egl10.eglSwapBuffers(display10, surface10)
                : EGL14.eglSwapBuffers(display14, surface14);
    }

    /**
     * Destroys the surface and the context. The display stays initialized: it is shared by the
     * whole process and may be in use by the producer.
     */
    public void release() {
        // A context or surface that is still current is only marked for deletion, so calling
        // makeNothingCurrent first lets EGL free them right away.
        if (egl10 != null) {
            if (surface10 != null && surface10 != EGL10.EGL_NO_SURFACE) {
                egl10.eglDestroySurface(display10, surface10);
            }
            if (context10 != null && context10 != EGL10.EGL_NO_CONTEXT) {
                egl10.eglDestroyContext(display10, context10);
            }
            // Nulling the fields makes a second call skip the destroy calls. The failure paths in
            // the constructors call this while later fields are still null, so those fields are
            // skipped as well.
            surface10 = null;
            context10 = null;
        } else if (display14 != null) {
            if (surface14 != null && surface14 != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display14, surface14);
            }
            if (context14 != null && context14 != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display14, context14);
            }
            // Only the EGL14 path does this. It frees the calling thread's EGL state, which also
            // unbinds any context that is current on that thread.
            EGL14.eglReleaseThread();
            surface14 = null;
            context14 = null;
        }
    }
}
