package compat;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/** Stand-in for the shrunk fingerprint helper used below API 29. */
public final class FingerprintCompat {
    private final FingerprintManager manager;

    public FingerprintCompat(Context context, int kind) {
        manager = context.getSystemService(FingerprintManager.class);
    }

    public boolean hasHardware() {
        return manager != null && manager.isHardwareDetected();
    }

    public boolean hasEnrolled() {
        return manager != null && manager.hasEnrolledFingerprints();
    }
}
