/*
 * Swaps the edited button with the one before it, saves the list, then closes the dialog.
 */
package shi3a.car;

import android.app.AlertDialog;
import android.view.View;

import java.util.Collections;

/** Move the edited entry up and persist. */
public final class MoveUpListener implements View.OnClickListener {
    public final CarButtonsActivity activity;
    public final int position;
    public final AlertDialog dialog;

    public MoveUpListener(CarButtonsActivity activity, int position, AlertDialog dialog) {
        this.activity = activity;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        final CarButtonsActivity a = activity;
        // Needs position of at least 1; at 0, swapping with -1 throws IndexOutOfBoundsException.
        Collections.swap(a.buttons, position, position - 1);
        a.persistButtons();
        dialog.dismiss();
    }
}
