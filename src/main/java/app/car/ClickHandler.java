/*
 * Sends a click to one of two activities, chosen by mode. Mode 0 opens CarButtonsActivity's edit
 * dialog for the button at index. Any other mode makes LtWidgetConfig store index as the widget's
 * choice and close.
 */
package app.car;

import android.app.Activity;
import android.view.View;

// Click handler shared by the button editor and the widget configurator.
public final class ClickHandler implements View.OnClickListener {
    public final Activity activity;
    public final int index;
    public final int mode;

    public ClickHandler(Activity a, int idx, int mode) {
        this.activity = a;
        this.index = idx;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: { // CarButtonsActivity edit dialog
                // The activity given to the constructor must match the mode, or this cast throws
                // ClassCastException.
                CarButtonsActivity act = (CarButtonsActivity) activity;
                act.showEditDialog((ButtonConfig) act.buttons.get(index), index);
                return;
            }
            default: { // widget picker
                LtWidgetConfig wc = (LtWidgetConfig) activity;
                wc.saveAndFinish(index);
                return;
            }
        }
    }
}
