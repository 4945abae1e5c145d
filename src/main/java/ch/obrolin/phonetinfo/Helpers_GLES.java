/*
 * Builds a throwaway EGL setup (display, ES 2 config, 1x1 pbuffer surface, context) and makes it
 * current just long enough to query three GL strings, then releases it. Every failed step returns
 * the list as it stands, so callers get all three strings or none. Thrown errors are logged, and
 * they also yield an empty list.
 */
package ch.obrolin.phonetinfo;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reads the GPU vendor, renderer and OpenGL ES version from a small off-screen EGL context.
 */
public class Helpers_GLES {

    private static final String TAG = "PhoNetInfo";

    // Vendor, renderer and version, in that order; empty where no GL display can be had.
    public static ArrayList<String> getOpenGLESInformation() {
        ArrayList<String> info = new ArrayList<>();
        EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        try {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // eglInitialize writes the major and minor EGL versions into version[0] and
            // version[1]; they go unused, but the call must succeed before any other call on the
            // display.
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1))
                return info;

            // A pbuffer-capable config is needed because there is no window to draw into.
            int[] configAttributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                                      EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] configCount = new int[1];
            if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0)
                    || configCount[0] == 0)
                return info;

            int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
            int[] surfaceAttributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttributes, 0);
            // glGetString answers only while a context is current on this thread; the queries are
            // skipped if making it current fails.
            if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
                String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
                String glVersion = GLES20.glGetString(GLES20.GL_VERSION);
                if (vendor != null && renderer != null && glVersion != null) {
                    info.add(vendor);
                    info.add(renderer);
                    info.add(glVersion);
                }
                // Unbinds the surface and context from this thread before they are destroyed.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            }
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
        }
        catch (Exception | LinkageError e) {
            // No GL driver in this process (for example a host without a GPU)
            Log.e(TAG, "Exception in getOpenGLESInformation. Helpers_GLES.java: " + e);
        }
        finally {
            // Runs on every path once a display was obtained, including early returns and caught
            // errors, to undo eglInitialize.
            if (display != EGL14.EGL_NO_DISPLAY) EGL14.eglTerminate(display);
        }
        return info;
    }
}
