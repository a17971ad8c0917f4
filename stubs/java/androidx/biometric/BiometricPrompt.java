package androidx.biometric;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.Executor;

import javax.crypto.Cipher;

/**
 * Stand-in for the biometric prompt. The system prompt and the sensor are a device: a prompt that
 * is shown waits in {@link #shown} until the device answers through succeed or error, which run
 * the callback on the prompt's executor.
 */
public class BiometricPrompt {
    /** The prompt on screen, null when none is. */
    public static volatile BiometricPrompt shown;

    public final Activity activity;
    public final Executor executor;
    public final AuthenticationCallback callback;
    /** The prompt's dialog on API 28 and later. */
    public BiometricFragment biometricFragment;
    /** The fingerprint dialog below API 28, and its helper. */
    public FingerprintDialogFragment fingerprintDialogFragment;
    public FingerprintHelperFragment fingerprintHelperFragment;
    /** Whether the prompt is handling the device credential itself, so the bridge's pieces are not its own. */
    public boolean isHandlingDeviceCredential;
    public CryptoObject crypto;
    public PromptInfo info;

    public BiometricPrompt(Activity activity, Executor executor, AuthenticationCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    /** Whether the platform's own prompt is used (API 28 and later). */
    public static boolean canUseBiometricFragment() {
        return android.os.Build.VERSION.SDK_INT >= 28;
    }

    /** Shows the prompt with its info, unlocking the crypto object when given. */
    public void authenticate(PromptInfo info, CryptoObject crypto) {
        this.info = info;
        this.crypto = crypto;
        if (canUseBiometricFragment()) {
            biometricFragment = new BiometricFragment(this);
        } else {
            fingerprintHelperFragment = new FingerprintHelperFragment(this);
            fingerprintDialogFragment = new FingerprintDialogFragment(this);
        }
        shown = this;
    }

    /** The device recognized the user. */
    public void succeed() {
        shown = null;
        executor.execute(() -> callback.onAuthenticationSucceeded(new AuthenticationResult(crypto)));
    }

    /** The device gave up, or the user cancelled. */
    public void error(int code, CharSequence text) {
        shown = null;
        executor.execute(() -> callback.onAuthenticationError(code, text));
    }

    void dismiss() {
        if (shown == this)
            shown = null;
    }

    /** What the prompt reports to its owner. */
    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }

    /** The authentication result: the crypto object it unlocked. */
    public static class AuthenticationResult {
        public final CryptoObject crypto;

        public AuthenticationResult(CryptoObject crypto) {
            this.crypto = crypto;
        }
    }

    /** The cipher a recognized user unlocks. */
    public static class CryptoObject {
        public final Cipher cipher;

        public CryptoObject(Cipher cipher) {
            this.cipher = cipher;
        }
    }

    /** The prompt's title, texts and flags, in its bundle. */
    public static class PromptInfo {
        public final Bundle bundle;

        PromptInfo(Bundle bundle) {
            this.bundle = bundle;
        }

        public static class Builder {
            public final Bundle bundle = new Bundle();

            /** A title and either a negative text or device credential are required. */
            public PromptInfo build() {
                if (bundle.getCharSequence("title") == null)
                    throw new IllegalArgumentException("Title must be set and non-empty.");
                if (bundle.getCharSequence("negative_text") == null && !bundle.getBoolean("allow_device_credential"))
                    throw new IllegalArgumentException("Negative text must be set and non-empty.");
                return new PromptInfo(new Bundle(bundle));
            }
        }
    }
}
