package androidx.biometric;

/** Stand-in for the biometric prompt's dialog. */
public class BiometricFragment {
    final BiometricPrompt prompt;

    BiometricFragment(BiometricPrompt prompt) {
        this.prompt = prompt;
    }

    public void cancel() {
        prompt.dismiss();
    }
}
