package shi3a.car;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

/** The edit dialog's fields that a target pick writes back: the button, its target title, name and action. */
public final class PickerState {
    public final CarButtonsActivity activity;
    public final CarButton carButton;
    public final Button titleView;
    public final EditText input;
    public final Spinner spinner;

    public PickerState(CarButtonsActivity activity, CarButton carButton, Button titleView, EditText input, Spinner spinner) {
        this.activity = activity;
        this.carButton = carButton;
        this.titleView = titleView;
        this.input = input;
        this.spinner = spinner;
    }
}
