package client;

import android.os.Looper;

/** Stand-in for an API client's settings: the looper its results are delivered on. */
public final class Settings {
    public static final Settings DEFAULT_SETTINGS = new Settings(Looper.getMainLooper());

    public final Looper looper;

    public Settings(Looper looper) {
        this.looper = looper;
    }
}
