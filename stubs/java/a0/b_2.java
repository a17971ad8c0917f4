package a0;

import android.app.Activity;

/** Stand-in for the shrunk permission request helper. */
public final class b_2 {
    /** Asks the user for the permissions; the answer reaches the activity's onRequestPermissionsResult. */
    public static void c(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
