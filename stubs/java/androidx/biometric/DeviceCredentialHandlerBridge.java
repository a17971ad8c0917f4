package androidx.biometric;

/** Stand-in for the prompt's retained fragment holder; instance is the one alive, if any. */
public class DeviceCredentialHandlerBridge {
    public static DeviceCredentialHandlerBridge instance;
    public BiometricFragment biometricFragment;
    public FingerprintHelperFragment fingerprintHelperFragment;
    public FingerprintDialogFragment fingerprintDialogFragment;
}
