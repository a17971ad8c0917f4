package app.shell;

/**
 * The app's messaging service: takes the messaging token the app start reads and hands it to the
 * engine.
 */
public final class ShFirebaseInstanceIDService {
    public static int status;

    /** Receives the messaging token, null when none is stored. */
    public static native void onToken(String token);
}
