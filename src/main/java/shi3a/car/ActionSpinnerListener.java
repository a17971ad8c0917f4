/*
 * Shows the hex input only while the last action option is selected and hides it, with no reserved
 * space, for every other option.
 */
package shi3a.car;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

/** Show the HEX input row only when that spinner option is selected. */
public final class ActionSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final EditText hexInput;
    public final String[] options;

    public ActionSpinnerListener(EditText hexInput, String[] options) {
        this.hexInput = hexInput;
        this.options = options;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // e.g. with five options, position 4 shows the input.
        hexInput.setVisibility(position == options.length - 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves visibility as it was.
     */
    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }
}
