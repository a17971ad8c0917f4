/*
 * Runnable with generic fields whose meaning depends on mode. In mode 0 it rebuilds the filtered
 * device list and label list that back the picker's adapter, on each text change. In any other
 * mode it sends one command to a device and hands the result code to the main thread for display.
 */
package shi3a.car;

import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.car.app.CarContext;

import com.elnenor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/** Mode 0 filters the device picker list; any other mode sends a command and posts the result. */
public final class CarListRunnable implements Runnable {
    public final int mode;
    public final Object subject;
    public final Object input;
    public final Serializable first;
    public final Object second;
    public final Serializable third;
    public final Object target;

    /**
     * Mode 0 expects (activity, search field, shown devices, shown labels, all devices, adapter).
     * Other modes expect (device, name, command, car context, label, screen ref).
     */
    public CarListRunnable(Object subject, Object input, Serializable first, Object second, Serializable third, Object target, int mode) {
        this.mode = mode;
        this.subject = subject;
        this.input = input;
        this.first = first;
        this.second = second;
        this.third = third;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                CarButtonsActivity activity = (CarButtonsActivity) subject;
                EditText search = (EditText) input;
                ArrayList<CarDevice> current = (ArrayList<CarDevice>) first;
                ArrayList<String> currentLabels = (ArrayList<String>) second;
                ArrayList<CarDevice> all = (ArrayList<CarDevice>) third;
                ArrayAdapter<?> adapter = (ArrayAdapter<?>) target;
                String needle = search.getText().toString().trim().toLowerCase(Locale.ROOT);
                // Both lists are rebuilt in lockstep so row i of the adapter always matches device
                // i in current.
                current.clear();
                currentLabels.clear();
                // Row 0 is always a null "none" entry, so picking it clears the button's target.
                current.add(null);
                currentLabels.add(activity.getString(R.string.car_none));
                int total = all.size();
                for (int i = 0; i < total; i++) {
                    CarDevice d = all.get(i);
                    String label = d.label + (d.address.isEmpty() ? "" : " · " + d.address) +
                            (d.isScript() ? " · " + activity.getString(R.string.car_script) : "  (" + d.type + ")");
                    // The label match ignores case, but the device name is compared as-is against
                    // the lowercased search text.
                    if (needle.isEmpty() || label.toLowerCase(Locale.ROOT).contains(needle)
                            || d.name.contains(needle)) {
                        current.add(d);
                        currentLabels.add(label);
                    }
                }
                // The adapter holds currentLabels itself, so it only needs telling that the list
                // changed.
                adapter.notifyDataSetChanged();
                return;
            }
            default: {
                CarDevice device = (CarDevice) subject;
                String name = (String) input;
                String command = (String) first;
                CarContext carContext = (CarContext) second;
                String label = (String) third;
                ScreenRef ref = (ScreenRef) target;
                // No engine is what gets reported when send throws.
                int result = LtCar.NO_ENGINE;
                try {
                    result = LtCar.send(device, name, command);
                } catch (Throwable t) {
                    // A failed send keeps the default result.
                }
                // The result always goes through the main handler, so it reaches the UI thread
                // whatever thread ran the send.
                CarIcons.mainHandler.post(new ActionResultRunnable(carContext, result, label, ref));
                return;
            }
        }
    }
}
