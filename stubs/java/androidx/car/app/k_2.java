package androidx.car.app;

import android.util.Log;

/** Stand-in for the shrunk one-line helpers called under this name. */
public final class k_2 {
    /** Logs an error: the message followed by the exception, under the tag. */
    public static void c(String msg, Throwable e, String tag) {
        Log.e(tag, msg + e);
    }

    /** Grows a string builder's capacity by the length of the string. */
    public static int a(int capacity, String s) {
        return capacity + String.valueOf(s).length();
    }
}
