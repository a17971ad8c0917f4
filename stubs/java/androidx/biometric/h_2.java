package androidx.biometric;

import android.app.Activity;

import java.util.concurrent.Executor;

/**
 * Stand-in for the biometric prompt. The system prompt and the sensor are a device: a prompt that
 * is shown waits in {@link #shown} until the device answers through succeed or error, which run
 * the callback on the prompt's executor.
 */
public class h_2 {
    /** The prompt on screen, null when none is. */
    public static volatile h_2 shown;

    public final Activity activity;
    public final Executor executor;
    public final AuthenticationCallback callback;
    /** The prompt's dialog on API 28 and later. */
    public c_2 f;
    /** The fingerprint dialog below API 28, and its helper. */
    public o_2 e;
    public l_2 d;
    /** Whether the prompt is hosted by a fragment instead of the activity. */
    public boolean h;
    public f_2 crypto;
    public g_2 info;

    public h_2(Activity activity, Executor executor, AuthenticationCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    /** Whether the platform's own prompt is used (API 28 and later). */
    public static boolean b() {
        return android.os.Build.VERSION.SDK_INT >= 28;
    }

    /** Shows the prompt with its info, unlocking the crypto object when given. */
    public void a(g_2 info, f_2 crypto) {
        this.info = info;
        this.crypto = crypto;
        if (b()) {
            f = new c_2(this);
        } else {
            d = new l_2(this);
            e = new o_2(this);
        }
        shown = this;
    }

    /** The device recognized the user. */
    public void succeed() {
        shown = null;
        executor.execute(() -> callback.onAuthenticationSucceeded(new e_2(crypto)));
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
}
