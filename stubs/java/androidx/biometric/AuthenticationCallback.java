package androidx.biometric;

/** Stand-in for the biometric prompt's callback type: what the prompt reports to its owner. */
public abstract class AuthenticationCallback {
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    public void onAuthenticationSucceeded(e_2 result) {
    }

    public void onAuthenticationFailed() {
    }
}
