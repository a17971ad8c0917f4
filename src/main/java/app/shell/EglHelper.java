/*
 * Static EGL10 helpers that share one display and one OpenGL ES 2 context. initSharedContext sets
 * dpy and ctx, and createWindowSurface, destroySurface and makeNoneCurrent rely on that display.
 * Failures are logged rather than thrown, so callers must check the handles they get back or find
 * stored.
 */
package app.shell;

import android.opengl.EGL14;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public abstract class EglHelper {
	public static final EGL10 egl = (EGL10)EGLContext.getEGL();

	static public EGLDisplay dpy = EGL10.EGL_NO_DISPLAY;
	static public EGLContext ctx = EGL10.EGL_NO_CONTEXT;

	static public void checkError(String op) {
		int error = egl.eglGetError();
		if (error != EGL10.EGL_SUCCESS) {
			shi3aCtx.shLog(80, " GL !!! " + op + ": EGL error: 0x" + Integer.toHexString(error));
		}
	}

	static public void initSharedContext() {
		try {
			dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			if (dpy == EGL10.EGL_NO_DISPLAY) {
				throw new RuntimeException("unable to get EGL10 display");
			}
			int[] version = new int[2];
			if (!egl.eglInitialize(dpy, version)) {
				dpy = null;
				throw new RuntimeException("unable to initialize EGL10");
			}
			// Requests an OpenGL ES 2 context, which matches the EGL_OPENGL_ES2_BIT renderable
			// type that chooseConfig asks for.
			int[] configAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
			EGLConfig config = chooseConfig(dpy, 0);
			ctx = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, configAttribs);

			checkError("EglSharedContext");
		} catch (Throwable e) {
			Log.e("shi3a", "EglSharedContext eglMakeContext " + e);
		}
	}

	public static EGLSurface createWindowSurface(int options, Object window) {
		EGLSurface surface = null;
		try {
			int[] attribs = { EGL14.EGL_NONE };
			surface = egl.eglCreateWindowSurface(dpy, chooseConfig(dpy, options), window, attribs);
			checkError("makeSurface");
		} catch (Throwable e) {
			Log.e("shi3a", "EglSharedContext makeSurface " + e);
		}
		return surface;
	}

	static public void destroySurface(EGLSurface surf) {
		if (surf != EGL10.EGL_NO_SURFACE) {
			egl.eglDestroySurface(dpy, surf);
		}
	}

	static public void makeNoneCurrent(EGLSurface surf) {
		if (surf != EGL10.EGL_NO_SURFACE) {
			// Unbinds whatever context and surfaces are current on this thread; surf is only
			// tested and is not passed to EGL.
			egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		}
	}

	public static EGLConfig chooseConfig(EGLDisplay dpy, int bits) {
		int[] configAttribs = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, // must match EGL_CONTEXT_CLIENT_VERSION
				EGL14.EGL_NONE, 0, EGL14.EGL_NONE };
		// The trailing EGL_NONE, 0 pair is a spare slot. When the low bit of bits is set, it
		// becomes EGL_RECORDABLE_ANDROID, 1, and the final EGL_NONE still ends the list. Example:
		// bits 3 sets the slot, bits 2 leaves it alone.
		if ((bits & 1) != 0) {
			configAttribs[configAttribs.length - 3] = 0x3142; // EGL_RECORDABLE_ANDROID
			configAttribs[configAttribs.length - 2] = 1;
		}
		EGLConfig[] eglConfigs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		if (!egl.eglChooseConfig(dpy, configAttribs, eglConfigs, eglConfigs.length, numConfigs)) {
			Log.w("shi3a", "EGLConfig: unable to find RGB8888");
			return null;
		}
		// Only one config is requested. If the call succeeds with zero matches, eglConfigs[0]
		// stays null, so a null result also means no match.
		return eglConfigs[0];
	}
}
