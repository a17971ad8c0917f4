package app.shell;

import android.app.Application;

/** The tests' application: the host's device, with the EGL driver stand-in (stubs/engine/egl.c). */
public class DeviceApp extends Application {
    static {
        System.loadLibrary("egl");
    }
}
