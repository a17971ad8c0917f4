/*
 * Deletes the button at the stored index from the activity's list and saves the list.
 */
package shi3a.car;

import android.content.DialogInterface;

/** Remove the edited entry and persist. */
public final class DeleteClickListener implements DialogInterface.OnClickListener {
    public final CarButtonsActivity activity;
    public final int position;

    public DeleteClickListener(CarButtonsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final CarButtonsActivity a = activity;
        // Removes by index, so position must still be valid when the dialog button is tapped.
        a.buttons.remove(position);
        a.persistButtons();
    }
}
