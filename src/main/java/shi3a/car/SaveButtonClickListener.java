/*
 * Save handler for the button edit dialog. It reads name, command and type from the dialog fields
 * into the button. It checks a typed hex command, then adds the button or replaces it at its index
 * and stores the list.
 */
package shi3a.car;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elnenor.R;

public final class SaveButtonClickListener implements DialogInterface.OnClickListener {
    public final EditText nameField;
    public final Spinner commandSpinner;
    public final String[] commands;
    public final EditText hexField;
    public final Spinner typeSpinner;
    public final CarButton carButton;
    public final CarButtonsActivity activity;
    /**
     * Negative for a new button, otherwise the position of the button being edited.
     */
    public final int index;

    public SaveButtonClickListener(CarButtonsActivity activity, CarButton carButton, EditText nameField, Spinner commandSpinner, String[] commands, EditText hexField, Spinner typeSpinner, int index) {
        this.activity = activity;
        this.carButton = carButton;
        this.nameField = nameField;
        this.commandSpinner = commandSpinner;
        this.commands = commands;
        this.hexField = hexField;
        this.typeSpinner = typeSpinner;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Name and channel are written to the button before the check below, so a rejected hex
        // command leaves them set on it.
        carButton.name = LtCar.clean(nameField.getText().toString());
        int chosen = commandSpinner.getSelectedItemPosition();
        // The last entry stands for a raw hex command typed by the user.
        String command = chosen == commands.length - 1
                ? "hex:" + LtCar.clean(hexField.getText().toString())
                : commands[chosen];
        carButton.channel = command;
        // Only the hex entry is checked; a null status means the command was not accepted, and
        // nothing is saved.
        if (chosen == commands.length - 1 && LtCar.actionStatus(carButton.channel) == null) {
            Toast.makeText(activity, activity.getString(R.string.car_err_bad, carButton.name), Toast.LENGTH_LONG).show();
            return;
        }
        // The type spinner's order must match TYPES, since its position indexes the array
        // directly.
        carButton.type = CarIcons.TYPES[typeSpinner.getSelectedItemPosition()];
        if (index < 0) {
            activity.buttons.add(carButton);
        } else {
            activity.buttons.set(index, carButton);
        }
        // Stores the whole list after the add or replace, so the change is kept.
        activity.persistButtons();
    }
}
