/*
 * Every query about a config, context or surface is answered from the two fixed attribute tables
 * of the configs, so values a real driver takes from the surface, the context or the hardware are
 * only what those tables hold.
 */
package egl;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL driver, which the Robolectric host lacks: a device with a GPU that
 * draws nothing. One display; RGBA8888 OpenGL ES 2 configs for windows, the second also recordable
 * (EGL_RECORDABLE_ANDROID) for a video encoder's surface; contexts, which may share one another;
 * window surfaces for a SurfaceView, a SurfaceHolder, a Surface or a SurfaceTexture. A context or a
 * surface is current on one thread at most (EGL_BAD_ACCESS otherwise), and each thread reads its
 * own last error with eglGetError. Each successful eglSwapBuffers posts a frame to the window the
 * surface was made from, as the window's consumer (a video encoder's input surface) counts them
 * with framesPosted. The device (the tests' app.shell.DeviceApp) hands it out through
 * EGLContext.getEGL().
 */
public final class EglDriver implements EGL10 {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private static final class DriverDisplay extends EGLDisplay {
        boolean initialized;
    }

    private static final class DriverConfig extends EGLConfig {
        final int[] attributes;

        DriverConfig(int id, int recordable) {
            attributes = new int[]{EGL_CONFIG_ID, id, EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8,
                    EGL_ALPHA_SIZE, 8, EGL_BUFFER_SIZE, 32, EGL_DEPTH_SIZE, 0, EGL_STENCIL_SIZE, 0,
                    EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT | 1, EGL_SURFACE_TYPE, EGL_WINDOW_BIT | EGL_PBUFFER_BIT,
                    EGL_RECORDABLE_ANDROID, recordable};
        }

        /** The attribute's value, or null for one the config doesn't have. */
        Integer get(int attribute) {
            for (int i = 0; i < attributes.length; i += 2)
                if (attributes[i] == attribute)
                    return attributes[i + 1];
            return null;
        }

        /** Sizes are minimums, type masks must all be set, the rest match exactly. */
        boolean matches(int attribute, int wanted) {
            int value = get(attribute);
            if (wanted == EGL_DONT_CARE)
                return true;
            if (attribute == EGL_RENDERABLE_TYPE || attribute == EGL_SURFACE_TYPE)
                return (value & wanted) == wanted;
            if (attribute == EGL_CONFIG_ID || attribute == EGL_RECORDABLE_ANDROID)
                return value == wanted;
            return value >= wanted;
        }
    }

    private static final class DriverContext extends EGLContext {
        final DriverConfig config;
        Thread owner;
        boolean destroyed;

        DriverContext(DriverConfig config) {
            this.config = config;
        }

        @Override
        public GL getGL() {
            // Gives null where a real context gives a GL object to call OpenGL through, so no
            // drawing can be done through getGL() with this driver.
            return null;
        }
    }

    private static final class DriverSurface extends EGLSurface {
        final DriverConfig config;
        /** The native window, or null for a pbuffer. */
        final Object window;
        Thread owner;
        boolean destroyed;

        DriverSurface(DriverConfig config, Object window) {
            this.config = config;
            this.window = window;
        }
    }

    private final DriverDisplay display = new DriverDisplay();
    private final DriverConfig[] configs = {new DriverConfig(1, 0), new DriverConfig(2, 1)};
    /** Frames swapped onto each window, by the window's identity. */
    private final Map<Object, Integer> posted = new WeakHashMap<>();
    private final ThreadLocal<int[]> error = ThreadLocal.withInitial(() -> new int[]{EGL_SUCCESS});
    /** The calling thread's current context, draw and read surfaces. */
    private final ThreadLocal<Object[]> current = ThreadLocal.withInitial(() -> new Object[3]);

    private <T> T result(int code, T value) {
        error.get()[0] = code;
        return value;
    }

    /** EGL_SUCCESS when the display is this one and initialized, else the error. */
    private int check(EGLDisplay d) {
        return d != display ? EGL_BAD_DISPLAY : !display.initialized ? EGL_NOT_INITIALIZED : EGL_SUCCESS;
    }

    private int check(EGLDisplay d, EGLConfig config) {
        int code = check(d);
        return code != EGL_SUCCESS ? code : config instanceof DriverConfig ? EGL_SUCCESS : EGL_BAD_CONFIG;
    }

    private static boolean usable(EGLSurface surface) {
        return surface instanceof DriverSurface && !((DriverSurface) surface).destroyed;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return result(EGL_SUCCESS, nativeDisplay == EGL_DEFAULT_DISPLAY ? display : EGL_NO_DISPLAY);
    }

    @Override
    public boolean eglInitialize(EGLDisplay d, int[] majorMinor) {
        if (d != display)
            return result(EGL_BAD_DISPLAY, false);
        display.initialized = true;
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return result(EGL_SUCCESS, true);
    }

    @Override
    public boolean eglTerminate(EGLDisplay d) {
        if (d != display)
            return result(EGL_BAD_DISPLAY, false);
        display.initialized = false;
        return result(EGL_SUCCESS, true);
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay d, int[] attributes, EGLConfig[] found, int size, int[] count) {
        int code = check(d);
        if (code != EGL_SUCCESS)
            return result(code, false);
        int n = 0;
        for (DriverConfig config : configs) {
            boolean match = true;
            // An attribute outside the config's table, such as EGL_SAMPLES or EGL_LEVEL, fails the
            // whole call with EGL_BAD_ATTRIBUTE, where real EGL accepts any valid attribute and
            // matches configs against it.
            for (int i = 0; attributes != null && i < attributes.length && attributes[i] != EGL_NONE; i += 2) {
                if (config.get(attributes[i]) == null)
                    return result(EGL_BAD_ATTRIBUTE, false);
                match &= config.matches(attributes[i], attributes[i + 1]);
            }
            if (match && found != null && n < size)
                found[n] = config;
            if (match)
                n++;
        }
        count[0] = found == null ? n : Math.min(n, size);
        return result(EGL_SUCCESS, true);
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] found, int size, int[] count) {
        return eglChooseConfig(d, null, found, size, count);
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
        int code = check(d, config);
        if (code != EGL_SUCCESS)
            return result(code, false);
        Integer v = ((DriverConfig) config).get(attribute);
        if (v == null)
            return result(EGL_BAD_ATTRIBUTE, false);
        value[0] = v;
        return result(EGL_SUCCESS, true);
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig config, EGLContext share, int[] attributes) {
        int code = check(d, config);
        if (code != EGL_SUCCESS)
            return result(code, EGL_NO_CONTEXT);
        if (share != EGL_NO_CONTEXT && !(share instanceof DriverContext && !((DriverContext) share).destroyed))
            return result(EGL_BAD_CONTEXT, EGL_NO_CONTEXT);
        for (int i = 0; attributes != null && i < attributes.length && attributes[i] != EGL_NONE; i += 2)
            if (attributes[i] != EGL_CONTEXT_CLIENT_VERSION)
                return result(EGL_BAD_ATTRIBUTE, EGL_NO_CONTEXT);
        return result(EGL_SUCCESS, new DriverContext((DriverConfig) config));
    }

    @Override
    public synchronized boolean eglDestroyContext(EGLDisplay d, EGLContext context) {
        int code = check(d);
        if (code != EGL_SUCCESS)
            return result(code, false);
        if (!(context instanceof DriverContext) || ((DriverContext) context).destroyed)
            return result(EGL_BAD_CONTEXT, false);
        ((DriverContext) context).destroyed = true;
        return result(EGL_SUCCESS, true);
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object window, int[] attributes) {
        int code = check(d, config);
        if (code != EGL_SUCCESS)
            return result(code, EGL_NO_SURFACE);
        if (!(window instanceof SurfaceView || window instanceof SurfaceHolder || window instanceof Surface
                || window instanceof SurfaceTexture))
            return result(EGL_BAD_NATIVE_WINDOW, EGL_NO_SURFACE);
        // The attribute list is ignored here, unlike real EGL, which reads options such as
        // EGL_RENDER_BUFFER from it.
        return result(EGL_SUCCESS, new DriverSurface((DriverConfig) config, window));
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig config, int[] attributes) {
        int code = check(d, config);
        // EGL_WIDTH and EGL_HEIGHT in attributes are ignored, so a pbuffer here has no size,
        // unlike real EGL, which makes it that size.
        return code != EGL_SUCCESS ? result(code, EGL_NO_SURFACE) : result(EGL_SUCCESS, new DriverSurface((DriverConfig) config, null));
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig config, Object pixmap, int[] attributes) {
        return result(EGL_BAD_NATIVE_PIXMAP, EGL_NO_SURFACE);
    }

    @Override
    public synchronized boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) {
        int code = check(d);
        if (code != EGL_SUCCESS)
            return result(code, false);
        if (!usable(surface))
            return result(EGL_BAD_SURFACE, false);
        ((DriverSurface) surface).destroyed = true;
        return result(EGL_SUCCESS, true);
    }

    @Override
    public synchronized boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
        Thread me = Thread.currentThread();
        Object[] now = current.get();
        if (context == EGL_NO_CONTEXT) {
            if (draw != EGL_NO_SURFACE || read != EGL_NO_SURFACE)
                return result(EGL_BAD_MATCH, false);
            release(now);
            return result(EGL_SUCCESS, true);
        }
        int code = check(d);
        if (code != EGL_SUCCESS)
            return result(code, false);
        if (!(context instanceof DriverContext) || ((DriverContext) context).destroyed)
            return result(EGL_BAD_CONTEXT, false);
        if (!usable(draw) || !usable(read))
            return result(EGL_BAD_SURFACE, false);
        DriverContext c = (DriverContext) context;
        DriverSurface w = (DriverSurface) draw, r = (DriverSurface) read;
        if ((c.owner != null && c.owner != me) || (w.owner != null && w.owner != me) || (r.owner != null && r.owner != me))
            return result(EGL_BAD_ACCESS, false);
        release(now);
        c.owner = w.owner = r.owner = me;
        now[0] = c;
        now[1] = w;
        now[2] = r;
        return result(EGL_SUCCESS, true);
    }

    private static void release(Object[] now) {
        if (now[0] != null) {
            ((DriverContext) now[0]).owner = null;
            ((DriverSurface) now[1]).owner = null;
            ((DriverSurface) now[2]).owner = null;
        }
        now[0] = now[1] = now[2] = null;
    }

    @Override
    public boolean eglReleaseThread() {
        return eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
    }

    @Override
    public synchronized boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) {
        int code = check(d);
        if (code != EGL_SUCCESS)
            return result(code, false);
        // Only a surface current on this thread can be swapped; nothing is drawn.
        if (!usable(surface) || ((DriverSurface) surface).owner != Thread.currentThread())
            return result(EGL_BAD_SURFACE, false);
        Object window = ((DriverSurface) surface).window;
        if (window != null)
            posted.merge(window, 1, Integer::sum);
        return result(EGL_SUCCESS, true);
    }

    /** How many frames have been swapped onto the window so far. */
    public synchronized int framesPosted(Object window) {
        return posted.getOrDefault(window, 0);
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface surface, Object pixmap) {
        return result(EGL_BAD_NATIVE_PIXMAP, false);
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        Object c = current.get()[0];
        return c == null ? EGL_NO_CONTEXT : (EGLContext) c;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return current.get()[0] == null ? EGL_NO_DISPLAY : display;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readDraw) {
        Object s = current.get()[readDraw == EGL_READ ? 2 : 1];
        return s == null ? EGL_NO_SURFACE : (EGLSurface) s;
    }

    @Override
    public int eglGetError() {
        int[] e = error.get();
        int code = e[0];
        e[0] = EGL_SUCCESS;
        return code;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay d, EGLContext context, int attribute, int[] value) {
        if (!(context instanceof DriverContext))
            return result(EGL_BAD_CONTEXT, false);
        // EGL_CONTEXT_CLIENT_VERSION, which real EGL reports for a context, is not in the config
        // table, so asking for it fails with EGL_BAD_ATTRIBUTE.
        return eglGetConfigAttrib(d, ((DriverContext) context).config, attribute, value);
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface surface, int attribute, int[] value) {
        if (!usable(surface))
            return result(EGL_BAD_SURFACE, false);
        // Answers come from the config, so EGL_WIDTH and EGL_HEIGHT, which real EGL reports for a
        // surface, fail with EGL_BAD_ATTRIBUTE.
        return eglGetConfigAttrib(d, ((DriverSurface) surface).config, attribute, value);
    }

    @Override
    public String eglQueryString(EGLDisplay d, int name) {
        int code = check(d);
        if (code != EGL_SUCCESS)
            return result(code, null);
        // Fixed strings, where a real driver reports its own vendor, its version and a longer
        // extension list.
        String value = name == EGL_VENDOR ? "stand-in" : name == EGL_VERSION ? "1.4"
                : name == EGL_EXTENSIONS ? "EGL_ANDROID_recordable" : null;
        return result(value == null ? EGL_BAD_PARAMETER : EGL_SUCCESS, value);
    }

    @Override
    public boolean eglWaitGL() {
        // Returns at once, as nothing is rendered, where real EGL waits here for pending GL
        // rendering (or native rendering, in eglWaitNative) to finish.
        return result(EGL_SUCCESS, true);
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return result(EGL_SUCCESS, true);
    }
}
