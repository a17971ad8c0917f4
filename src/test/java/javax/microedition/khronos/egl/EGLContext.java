package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * The tests' device's copy of the framework's EGL context class: getEGL() hands out the device's
 * EGL driver, which the device (app.shell.DeviceApp) installs before the app runs. The framework's
 * own driver classes live outside Robolectric's sandbox and can't take the app's surfaces.
 */
public abstract class EGLContext {
    public static EGL driver;

    public static EGL getEGL() {
        return driver;
    }

    public abstract GL getGL();
}
