/*
 * Runs one of two jobs chosen by mode, reusing the same untyped fields for different values. Mode
 * 0 rebuilds the picker's shown devices and their labels from the full list and the search text,
 * then refreshes the adapter; it runs again on each text change. Other modes call LtCar.send for
 * one command and post a PollResultRunnable with the result code to CarHelper.handler.
 */
package app.car;

import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.car.app.CarContext;

import com.elnenor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/** Filters the target picker list, or sends a command in the background and posts the result. */
public final class SearchRunnable implements Runnable {
    public final int mode;
    public final Object context;
    public final Object input;
    public final Serializable matches;
    public final Object labels;
    public final Serializable allItems;
    public final Object adapter;

    public SearchRunnable(Object context, Object input, Serializable matches, Object labels,
                   Serializable allItems, Object adapter, int mode) {
        this.mode = mode;
        this.context = context;
        this.input = input;
        this.matches = matches;
        this.labels = labels;
        this.allItems = allItems;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        final int m = mode;
        final Object ad = adapter;
        final Serializable all = allItems;
        final Object labs = labels;
        final Serializable mts = matches;
        final Object in = input;
        final Object ctx = context;
        switch (m) {
            case 0:
                CarButtonsActivity a = (CarButtonsActivity) ctx;
                EditText search = (EditText) in;
                ArrayList<CarDevice> shown = (ArrayList<CarDevice>) mts;
                ArrayList<String> labels = (ArrayList<String>) labs;
                ArrayList<CarDevice> items = (ArrayList<CarDevice>) all;
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) ad;
                // The query is trimmed and lowercased with the root locale so matching doesn't
                // depend on the device language.
                String q = search.getText().toString().trim().toLowerCase(Locale.ROOT);
                shown.clear();
                labels.clear();
                // Row 0 is always a null entry labelled none, so picking it clears the target.
                // shown and labels stay index-aligned for the click listener.
                shown.add(null);
                labels.add(a.getString(R.string.car_none));
                for (CarDevice s : items) {
                    // The label is the title, then " · " and the subtitle if one exists, then
                    // either the script marker or the address in parentheses.
                    String label = s.title + (s.subtitle.isEmpty() ? "" : " · " + s.subtitle)
                            + (s.isScript() ? " · " + a.getString(R.string.car_script)
                                            : "  (" + s.address + ")");
                    // An empty query keeps everything. Otherwise the lowercased label or the
                    // unchanged name must contain the query, e.g. "gar" matches a title "Garage".
                    if (q.isEmpty() || label.toLowerCase(Locale.ROOT).contains(q) || s.name.contains(q)) {
                        shown.add(s);
                        labels.add(label);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                // Fields are reread for this mode: context is the device, input the action,
                // matches the target, labels the CarContext, allItems the title and adapter the
                // PollToken.
                CarDevice sc = (CarDevice) ctx;
                String reqAct = (String) in;
                String reqTarget = (String) mts;
                CarContext cctx = (CarContext) labs;
                String title = (String) all;
                PollToken token = (PollToken) ad;
                // If send throws, code stays 1 and the result is still posted.
                int code = 1;
                try {
                    code = LtCar.send(sc, reqAct, reqTarget);
                } catch (Throwable ignored) {
                }
                CarHelper.handler.post(new PollResultRunnable(cctx, code, title, token));
                break;
        }
    }
}
