package androidx.biometric;

import android.os.Bundle;

/** Stand-in for the prompt info and its builder: the Bundle a holds title, texts and flags. */
public class g_2 {
    public final Bundle a;

    public g_2() {
        this(new Bundle());
    }

    private g_2(Bundle bundle) {
        a = bundle;
    }

    /** Builds the info from the bundle; a title and either a negative text or device credential are required. */
    public g_2 a() {
        if (a.getCharSequence("title") == null)
            throw new IllegalArgumentException("Title must be set and non-empty.");
        if (a.getCharSequence("negative_text") == null && !a.getBoolean("allow_device_credential"))
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        return new g_2(new Bundle(a));
    }
}
