/*
 * Runs when the edit dialog's save button is tapped. It copies the label and action from the
 * dialog widgets into a ButtonConfig and rejects an invalid custom hex action. It then picks the
 * type from the target spinner and appends or replaces the entry in the activity's list before
 * saving and refreshing.
 */
package app.car;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elnenor.R;

/** Build the entry from the edit dialog, validate, then persist and refresh. */
public final class SaveEntryClick implements DialogInterface.OnClickListener {
    public final CarButtonsActivity activity;
    public final ButtonConfig entry;
    public final String[] options;
    public final EditText hexInput;
    public final EditText valueInput;
    public final Spinner typeSpinner;
    public final Spinner targetSpinner;
    public final int position;

    public SaveEntryClick(CarButtonsActivity activity, ButtonConfig entry, EditText valueInput,
                   Spinner typeSpinner, String[] options, EditText hexInput, Spinner targetSpinner, int position) {
        this.activity = activity;
        this.entry = entry;
        this.valueInput = valueInput;
        this.typeSpinner = typeSpinner;
        this.options = options;
        this.hexInput = hexInput;
        this.targetSpinner = targetSpinner;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final CarButtonsActivity a = activity;
        final ButtonConfig e = entry;
        e.label = LtCar.clean(valueInput.getText().toString());
        int sel = typeSpinner.getSelectedItemPosition();
        // The last option stands for a custom hex action.
        e.action = sel == options.length - 1
                ? "hex:" + LtCar.clean(hexInput.getText().toString())
                : options[sel];
        // A hex action that LtCar.actionStatus rejects shows an error toast and returns before the
        // list is touched or saved.
        if (sel == options.length - 1 && LtCar.actionStatus(e.action) == null) {
            Toast.makeText(a,
                    a.getString(R.string.car_err_bad, e.label),
                    Toast.LENGTH_LONG).show();
            return;
        }
        e.type = CarHelper.TYPES[targetSpinner.getSelectedItemPosition()];
        // A negative position marks a new entry, which is appended; otherwise it replaces the
        // entry at that index.
        if (position < 0)
            a.buttons.add(e);
        else
            a.buttons.set(position, e);
        a.saveAndRefresh();
    }
}
