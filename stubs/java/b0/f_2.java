package b0;

import android.content.Context;

/** Stand-in for the shrunk permission check helper. */
public final class f_2 {
    /** Whether the permission is granted to this process: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
