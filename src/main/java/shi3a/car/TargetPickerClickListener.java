/*
 * Click handler that opens a dialog to pick the device a car button targets. It gathers the
 * eligible devices once. It then shows a search field over a list whose rows a mode 0
 * CarListRunnable refills on each search. A row click goes to ItemPickListener, which writes the
 * choice back into the edit dialog through a PickerState.
 */
package shi3a.car;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.elnenor.R;

import java.util.ArrayList;
import java.util.Collection;

/** Opens a searchable picker for the device a car button targets. */
public final class TargetPickerClickListener implements View.OnClickListener {
    public final Spinner spinner;
    public final EditText input;
    public final Button titleButton;
    public final CarButton carButton;
    public final CarButtonsActivity activity;

    public TargetPickerClickListener(CarButtonsActivity activity, CarButton carButton, Button titleButton, EditText input, Spinner spinner) {
        this.activity = activity;
        this.carButton = carButton;
        this.titleButton = titleButton;
        this.input = input;
        this.spinner = spinner;
    }

    @Override
    public final void onClick(View v) {
        // A fresh PickerState on each click ties the picker to the edit dialog's current fields.
        pickTarget(new PickerState(activity, carButton, titleButton, input, spinner));
    }

    private void pickTarget(final PickerState picker) {
        // Scripts first, then every other device that is neither a sensor nor a camera stream.
        final ArrayList<CarDevice> all = new ArrayList<CarDevice>();
        for (CarDevice d : (Collection<CarDevice>) activity.devicesById.values()) if (d.isScript()) all.add(d);
        for (CarDevice d : (Collection<CarDevice>) activity.devicesById.values()) if (!d.isScript() && !d.isSensor() && !d.type.equals("rtsp")) all.add(d);

        // Both start empty and are filled by the refresh runnable below.
        final ArrayList<CarDevice> current = new ArrayList<CarDevice>();
        final ArrayList<String> currentLabels = new ArrayList<String>();
        // The adapter wraps currentLabels itself, so the refresh can change that list in place and
        // just notify it.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, currentLabels);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in dp and turned into pixels for the screen density.
        box.setPadding(activity.dpToPx(16), activity.dpToPx(8), activity.dpToPx(16), 0);

        EditText search = new EditText(activity);
        search.setSingleLine(true);
        search.setHint(R.string.car_search);
        box.addView(search);

        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        // The list gets a fixed height so the dialog keeps its size while results change.
        box.addView(list, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, activity.dpToPx(380)));

        final CarListRunnable refresh = new CarListRunnable(activity, search, current, currentLabels, all, adapter, 0);
        // Run once before showing so the list starts full, with the none row first.
        refresh.run();
        // The watcher gets the same runnable, so each search rebuilds the same lists.
        search.addTextChangedListener(new FilterTextWatcher(refresh));

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.car_target)
                .setView(box)
                .setNegativeButton(R.string.car_cancel, null)
                .create();
        // The click listener gets the same current list, so its positions line up with the shown
        // rows.
        list.setOnItemClickListener(new ItemPickListener(picker, current, dialog));
        dialog.show();
    }

}
