/*
 * Row click handler for the target picker: it stores the chosen device's name as the button's
 * target, updates the dialog fields and closes the picker.
 */
package shi3a.car;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class ItemPickListener implements AdapterView.OnItemClickListener {
    public final PickerState picker;
    public final ArrayList<CarDevice> current;
    public final AlertDialog dialog;

    public ItemPickListener(PickerState picker, ArrayList<CarDevice> current, AlertDialog dialog) {
        this.picker = picker;
        this.current = current;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes current directly, so row 0 gives the null "none" entry.
        CarDevice picked = current.get(position);
        PickerState p = picker;
        CarButtonsActivity activity = p.activity;
        // Choosing none stores an empty device id.
        p.carButton.deviceId = picked == null ? "" : picked.name;
        p.titleView.setText(activity.describeTarget(p.carButton.deviceId));
        // A typed name is never overwritten; only an empty one is filled with the device label.
        if (picked != null && p.input.getText().toString().trim().isEmpty()) p.input.setText(picked.label);
        // For a gate, the spinner moves to position 3 only if it still shows its first entry.
        if (picked != null && picked.isGate() && p.spinner.getSelectedItemPosition() == 0) p.spinner.setSelection(3);
        dialog.dismiss();
    }
}
