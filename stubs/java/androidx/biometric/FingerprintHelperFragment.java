package androidx.biometric;

/** Stand-in for the fingerprint helper below API 28; cancel() stops listening to the sensor. */
public class FingerprintHelperFragment {
    final BiometricPrompt prompt;

    FingerprintHelperFragment(BiometricPrompt prompt) {
        this.prompt = prompt;
    }

    public void cancel() {
        prompt.dismiss();
    }
}
