/*
 * Builds and shows a dialog for picking a button target: a search box above a list of devices.
 * Candidates are gathered once. SearchRunnable mode 0 then fills the shown devices and labels from
 * them when the dialog opens and on every text change. The click listener gets the same shown
 * list, so row positions keep matching devices after filtering. It writes the choice back through
 * a PickerContext holding the entry and its editing widgets.
 */
package app.car;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.elnenor.R;

import java.util.ArrayList;

/** Open the searchable target picker for the configured button. */
public final class ShowTargetDialogClick implements View.OnClickListener {
    public final CarButtonsActivity activity;
    public final ButtonConfig entry;
    public final EditText input;
    public final Button button;
    public final Spinner spinner;

    public ShowTargetDialogClick(CarButtonsActivity activity, ButtonConfig entry, Button button, EditText input, Spinner spinner) {
        this.activity = activity;
        this.entry = entry;
        this.button = button;
        this.input = input;
        this.spinner = spinner;
    }

    @Override
    public void onClick(View view) {
        final CarButtonsActivity a = activity;
        // Bundles the entry and the widgets that TargetSelectListener updates after a choice.
        PickerContext pickerContext = new PickerContext(a, entry, button, input, spinner);

        // Scripts first, then the remaining visible non-camera devices.
        final ArrayList<CarDevice> all = new ArrayList<>();
        // Two passes put scripts ahead of the other devices; within each group, order follows the
        // map's iteration order.
        for (CarDevice s : a.devices.values())
            if (s.isScript())
                all.add(s);
        for (CarDevice dd : a.devices.values())
            if (!dd.isScript() && !dd.isHidden() && !dd.address.equals("rtsp"))
                all.add(dd);

        final ArrayList<CarDevice> shown = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();
        // The adapter is backed by labels, which the filter refills in place before notifying.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, labels);

        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(a.dp(16), a.dp(8), a.dp(16), 0);
        final EditText search = new EditText(a);
        search.setSingleLine(true);
        search.setHint(R.string.car_search);
        box.addView(search);
        ListView list = new ListView(a);
        list.setAdapter(adapter);
        box.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, a.dp(380)));

        final SearchRunnable filter = new SearchRunnable(a, search, shown, labels, all, adapter, 0);
        // Runs once before the dialog shows, so the list opens with every candidate.
        filter.run();
        search.addTextChangedListener(new SearchTextWatcher(filter));

        // Cancel has no listener and only closes the dialog.
        final AlertDialog picker = new AlertDialog.Builder(a)
                .setTitle(R.string.car_target)
                .setView(box)
                .setNegativeButton(R.string.car_cancel, null)
                .create();
        list.setOnItemClickListener(new TargetSelectListener(pickerContext, shown, picker));
        picker.show();
    }
}
