package androidx.biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;

/** Stand-in for the shrunk biometric manager helpers (API 29 and later). */
public final class d_2 {
    public static BiometricManager b(Context context) {
        return context.getSystemService(BiometricManager.class);
    }

    /** 0 when biometrics can be used, else the reason (11 none enrolled, 12 no hardware, ...). */
    public static int a(BiometricManager manager) {
        return manager.canAuthenticate();
    }
}
