package b0;

import android.content.Context;

import java.util.concurrent.Executor;

/** Stand-in for the shrunk helper giving the main thread's executor (API 28 and later). */
public final class e_2 {
    public static Executor a(Context context) {
        return context.getMainExecutor();
    }
}
