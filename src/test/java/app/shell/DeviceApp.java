package app.shell;

import android.app.Application;

/**
 * The tests' application: the host's device, with the stand-ins for its EGL driver
 * (stubs/engine/egl.c) and its key store (keystore.AndroidKeyStoreProvider).
 */
public class DeviceApp extends Application {
    static {
        System.loadLibrary("egl");
        if (java.security.Security.getProvider("AndroidKeyStore") == null)
            java.security.Security.addProvider(new keystore.AndroidKeyStoreProvider());
    }
}
