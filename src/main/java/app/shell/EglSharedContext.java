/*
 * Holds one process-wide EGL display and one OpenGL ES 2 context that every window surface binds
 * to. initialize must run first; it is synchronized and sets up the display and context only once.
 * makeSurface then creates window surfaces with a config from chooseConfig. A thread draws after
 * makeCurrent, presents with swapBuffers, and finishes with detachCurrentThread followed by
 * destroySurface. Failures are logged rather than thrown, and calls become no-ops or return false
 * or null while the display is unset.
 */
package app.shell;

import android.opengl.EGL14;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public abstract class EglSharedContext {

    static public final EGL10 egl = (EGL10) EGLContext.getEGL();
    static public EGLDisplay display = egl.EGL_NO_DISPLAY;
    static public EGLContext eglContext = egl.EGL_NO_CONTEXT;

    static public boolean makeCurrent(EGLSurface surface)  {
        if(!isSurfaceUsable(surface))
            return false;
        try {
            // The same surface serves as both the draw and the read target.
            if(egl.eglMakeCurrent(display, surface, surface, eglContext))
                return true;

            // Reached only when binding fails; the EGL error code is logged.
            checkEglError("eglMakeCurrent");
            return false;
        } catch (Throwable t) {
            Log.e("shi3a", "EglSharedContext attachCurrentThread " + t);
        }
        return false;
    }

    static public void checkEglError(String prompt) {
        int error = egl.eglGetError();
        // eglGetError also resets the thread's error state, so each check reports only errors
        // since the previous one.
        if (error != egl.EGL_SUCCESS)
            shi3aCtx.shLog(80, " GL !!! " + prompt + ": EGL error: 0x" + Integer.toHexString(error));
    }

    static public void destroySurface(EGLSurface surface) {
        if(!isSurfaceUsable(surface))
            return;
        try {
            egl.eglDestroySurface(display, surface);
        }
        catch (Throwable t) {Log.e("shi3a", "EglSharedContext destroySurface " + t);}
    }

    static public void detachCurrentThread()  {
        if(display == null || display == egl.EGL_NO_DISPLAY)
            return;
        try {
            // Unbinding lets another thread make the shared context current, since an EGL context
            // can be current on only one thread at a time.
            egl.eglMakeCurrent(display, egl.EGL_NO_SURFACE, egl.EGL_NO_SURFACE, egl.EGL_NO_CONTEXT);
        }
        catch (Throwable t) {Log.e("shi3a", "EglSharedContext detachCurrentThread " + t);}
    }

    static public EGLConfig chooseConfig(EGLDisplay display, int flags) {
        // Attribute and value pairs at indices 0–9 request 8-bit RGBA with ES2 rendering. Indices
        // 10–11 hold an EGL_NONE placeholder, so without flag bit 1 the list ends at index 10.
        int[] configSpec = new int[] {
            EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_ALPHA_SIZE, 8,
            EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE, 0, // slot for an optional attribute
            EGL10.EGL_NONE
        };
        if((flags & 1) != 0) {
            configSpec[10] = 0x3142; // EGL_RECORDABLE_ANDROID
            configSpec[11] = 1;
        }
        EGLConfig[] eglConfigs = new EGLConfig[1];
        int[] num_config = new int[1];
        // Asks for at most one config. If the call succeeds with no match, the slot stays null and
        // null is returned as well.
        if (!egl.eglChooseConfig(display, configSpec, eglConfigs, 1, num_config)) {
            Log.w("shi3a", "EGLConfig: unable to find RGB8888");
            return null;
        }
        return eglConfigs[0];
    }

    static synchronized public void initialize() {
        // Once both display and context are valid, later calls return at once and keep the same
        // context.
        if(eglContext != egl.EGL_NO_CONTEXT && eglContext != null && display != egl.EGL_NO_DISPLAY && display != null)
            return;
        try {
            display = egl.eglGetDisplay(egl.EGL_DEFAULT_DISPLAY);
            if(display == egl.EGL_NO_DISPLAY)
                throw new RuntimeException("unable to get EGL10 display");

            if(!egl.eglInitialize(display, new int[2])) {
                // Reset so that isSurfaceUsable and detachCurrentThread treat EGL as
                // uninitialized.
                display = egl.EGL_NO_DISPLAY;
                throw new RuntimeException("unable to initialize EGL10");
            }

            int[] attr_list = new int[] {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    egl.EGL_NONE
            };
            // The context is created from the flags-0 config and shares with no other context.
            eglContext = egl.eglCreateContext(display, chooseConfig(display, 0), egl.EGL_NO_CONTEXT, attr_list);
            // A null result is normalized so the guard at the top retries creation on the next
            // call.
            if(eglContext == null)
                eglContext = egl.EGL_NO_CONTEXT;

            checkEglError("EglSharedContext");
        }
        catch (Throwable t) {Log.e("shi3a", "EglSharedContext eglMakeContext " + t);}
    }

    static public EGLSurface makeSurface(int flags, Object nativeWindow) {
        EGLSurface surface = null;
        try {
            int[] attr_list = new int[] {
                EGL10.EGL_NONE
            };
            // Uses the display stored by initialize.
            surface = egl.eglCreateWindowSurface(display, chooseConfig(display, flags), nativeWindow, attr_list);
            checkEglError("makeSurface");
        }
        catch (Throwable t) {Log.e("shi3a", "EglSharedContext makeSurface " + t);}
        // Null is returned only when an exception was thrown; otherwise the raw EGL result is
        // returned, which the other methods screen through isSurfaceUsable.
        return surface;
    }

    static public void swapBuffers(EGLSurface surface) {
        if(!isSurfaceUsable(surface))
            return;
        egl.eglSwapBuffers(display, surface);
        checkEglError("eglSwapBuffers");
    }

    static public boolean isSurfaceUsable(EGLSurface surface) {
        // True only for a real surface on an initialized display.
        return surface != null && surface != egl.EGL_NO_SURFACE && display != null && display != egl.EGL_NO_DISPLAY;
    }
}
