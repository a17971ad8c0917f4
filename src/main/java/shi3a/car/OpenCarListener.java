/*
 * Dialog click listener that ignores which dialog or button fired it and starts the car buttons
 * activity from the held activity.
 */
package shi3a.car;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

// Opens the car button settings from a dialog button.
public final class OpenCarListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public OpenCarListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        activity.startActivity(new Intent(activity, CarButtonsActivity.class));
    }
}
