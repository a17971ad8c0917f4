package app.shell;

import android.app.Application;

import javax.microedition.khronos.egl.EGLContext;

/**
 * The tests' application: the host's device, with the stand-ins for its GL and EGL driver
 * (stubs/engine/egl.c, egl.EglDriver), its video encoder (DeviceCodec, set in
 * robolectric.properties) and its key store (keystore.AndroidKeyStoreProvider).
 */
public class DeviceApp extends Application {
    static {
        System.loadLibrary("egl");
        EGLContext.driver = new egl.EglDriver();
        if (java.security.Security.getProvider("AndroidKeyStore") == null)
            java.security.Security.addProvider(new keystore.AndroidKeyStoreProvider());
    }
}
