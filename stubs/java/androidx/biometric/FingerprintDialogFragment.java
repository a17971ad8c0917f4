package androidx.biometric;

/** Stand-in for the fingerprint dialog below API 28; dismiss(state) closes it. */
public class FingerprintDialogFragment {
    final BiometricPrompt prompt;

    FingerprintDialogFragment(BiometricPrompt prompt) {
        this.prompt = prompt;
    }

    public void dismiss(int state) {
        prompt.dismiss();
    }
}
