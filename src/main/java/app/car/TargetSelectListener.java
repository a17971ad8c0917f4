/*
 * Applies the row chosen in the target picker to the edited button configuration and its widgets,
 * then closes the picker.
 */
package app.car;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

/** Store the chosen target and prefill/auto-switch for HEX targets. */
public final class TargetSelectListener implements AdapterView.OnItemClickListener {
    public final PickerContext parent;
    public final ArrayList<CarDevice> items;
    public final AlertDialog dialog;

    public TargetSelectListener(PickerContext parent, ArrayList<CarDevice> items, AlertDialog dialog) {
        this.parent = parent;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // position indexes the filtered list; row 0 holds null and clears the target to an empty
        // string.
        CarDevice chosen = items.get(position);
        final PickerContext ctx = parent;
        CarButtonsActivity a = ctx.activity;
        ButtonConfig d = ctx.entry;
        d.target = chosen == null ? "" : chosen.name;
        TextView btn = ctx.button;
        EditText act = ctx.input;
        AdapterView g = ctx.spinner;
        btn.setText(a.describeTarget(d.target));
        // The label field is filled with the device title only when it is blank, so a label the
        // user typed is kept.
        if (chosen != null && act.getText().toString().trim().isEmpty())
            act.setText(chosen.title);
        // The spinner moves to position 3 for hex devices only while it still sits at position 0,
        // so an action the user picked is kept.
        if (chosen != null && chosen.isHex() && g.getSelectedItemPosition() == 0)
            g.setSelection(3);
        dialog.dismiss();
    }
}
