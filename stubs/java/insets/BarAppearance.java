package insets;

import android.view.WindowInsetsController;

/** Stand-in for the shrunk insets helper: sets the light or dark look of the system bars. */
public final class BarAppearance {
    /** Sets the light status and navigation bar bits (8 and 16) to those of appearance. */
    public static void apply(WindowInsetsController controller, int appearance) {
        controller.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
