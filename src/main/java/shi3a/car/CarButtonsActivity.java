/*
 * Builds the car-button settings screen entirely in code: a title, a status line, one row per
 * configured button, an add button and a hint text. refreshUi re-renders all of it from the shared
 * fields `buttons`, `devicesById` and `state`, and it is called after creation and after every
 * save. The `refresher` task is queued on the main handler on resume and removed on pause.
 * showEditDialog edits a copy of a button and hands the widgets to listener objects that save,
 * delete or move it. LtCar.acquire in onCreate is paired with LtCar.release in onDestroy.
 */
package shi3a.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Settings screen for the car buttons: add, edit (name, target device, action
 * and icon), move up and delete them.
 */
public class CarButtonsActivity extends Activity {
    /**
     * Uses the main looper, so posted tasks such as `refresher` run on the UI thread and may touch
     * views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TextView titleView;
    public TextView statusView;
    public LinearLayout buttonList;
    public Button addButton;

    public List<CarButton> buttons = null;     // null until the list has been loaded
    /**
     * Maps device ids to devices. describeTarget and the row builder look up each button's
     * `deviceId` here, and a missing entry is shown as unknown.
     */
    public LinkedHashMap<String, CarDevice> devicesById = new LinkedHashMap<>();
    /**
     * A fresh CarState until replaced; refreshUi reads its home name, home id, version and
     * connection flag.
     */
    public CarState state = new CarState();
    public String selectedId = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.car_shortcut_long);
        // Balanced by LtCar.release in onDestroy.
        LtCar.acquire(this);

        ScrollView scroll = new ScrollView(this);
        scroll.setFitsSystemWindows(true);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dpToPx(16);
        root.setPadding(pad, dpToPx(12), pad, pad);
        scroll.addView(root);

        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView);

        statusView = new TextView(this);
        statusView.setPadding(0, dpToPx(4), 0, dpToPx(8));
        root.addView(statusView);

        buttonList = new LinearLayout(this);
        buttonList.setOrientation(LinearLayout.VERTICAL);
        root.addView(buttonList);

        addButton = new Button(this);
        addButton.setText(R.string.car_add);
        addButton.setOnClickListener(new ConfigClickListener(this, 2));
        root.addView(addButton);

        TextView setupView = new TextView(this);
        setupView.setText(getString(R.string.car_settings_hint) + "\n\n"
                + getString(R.string.car_setup_hint));
        setupView.setPadding(0, dpToPx(12), 0, 0);
        root.addView(setupView);

        setContentView(scroll);
        // The first render happens while `buttons` is still null, so only the wait status shows
        // and the add button is disabled.
        refreshUi();
    }

    @Override
    public final void onDestroy() {
        LtCar.release(this);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Removing before posting keeps a second pending copy from being queued if one is still
        // waiting.
        handler.removeCallbacks(refresher);
        handler.post(refresher);
    }

    @Override
    public final void onPause() {
        // Removed before the activity pauses, so no queued run is left while the screen is in the
        // background.
        handler.removeCallbacks(refresher);
        super.onPause();
    }

    public final PollTask refresher = new PollTask(1, this);

    /**
     * Precondition: `guid` is non-null, since isEmpty is called on it. Empty gives the "none"
     * text, an id missing from devicesById gives the id followed by " ?", and a known device gives
     * its label plus " · address" when the address is non-empty. For example, "Garage" with
     * address "12" gives "Garage · 12".
     */
    public final String describeTarget(String guid) {
        if (guid.isEmpty()) {
            return getString(R.string.car_none);
        }
        CarDevice d = devicesById.get(guid);
        if (d == null) {
            return guid.concat(" ?");
        }
        return d.label + (d.address.isEmpty() ? "" : " · " + d.address);
    }

    /**
     * The status line shows the wait text until both the button list is loaded and the home id is
     * not -1. Next, it shows the no-connection text, with the version in parentheses when one is
     * known. When connected it is empty and hidden.
     */
    public final void refreshUi() {
        String home = state.homeName.isEmpty() ? getString(R.string.app_name) : state.homeName;
        titleView.setText(getString(R.string.car_settings_home, home));

        if (buttons == null) {
            statusView.setText(R.string.car_settings_wait);
        } else if (state.homeId == -1) {
            statusView.setText(R.string.car_settings_wait);
        } else if (!state.isConnected()) {
            statusView.setText(getString(R.string.car_no_connection)
                    + (state.version.isEmpty() ? "" : " (" + state.version + ")"));
        } else {
            statusView.setText("");
        }
        // Hidden with GONE rather than blanked, so an empty status takes no vertical space.
        statusView.setVisibility(statusView.getText().length() == 0 ? View.GONE : View.VISIBLE);

        // Rows are rebuilt from scratch each time, so each row's position always matches its index
        // in `buttons`.
        buttonList.removeAllViews();
        // Adding is possible only once the list has loaded and holds fewer than LtCar.MAX_BUTTONS
        // entries.
        addButton.setEnabled(buttons != null && buttons.size() < LtCar.MAX_BUTTONS);

        if (buttons == null) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            CarButton btn = buttons.get(i);
            CarDevice d = devicesById.get(btn.deviceId);

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dpToPx(10), 0, dpToPx(10));
            TypedValue tv = new TypedValue();
            // The theme's selectable background gives touch feedback and is applied only when the
            // theme resolves the attribute.
            if (getTheme().resolveAttribute(android.R.attr.selectableItemBackground, tv, true)) {
                row.setBackgroundResource(tv.resourceId);
            }

            ImageView icon = new ImageView(this);
            // `d` may be null here when the button's device id is unknown.
            icon.setImageResource(CarIcons.iconFor(btn.type, d));
            icon.setColorFilter(0xFF2E7D9A);
            row.addView(icon, new LinearLayout.LayoutParams(dpToPx(36), dpToPx(36)));

            LinearLayout texts = new LinearLayout(this);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(dpToPx(16), 0, 0, 0);

            TextView name = new TextView(this);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            // Display name falls back from the button's own name to the device label, then to "?"
            // when the device is unknown.
            name.setText(btn.name.isEmpty() ? (d != null ? d.label : "?") : btn.name);
            texts.addView(name);

            TextView target = new TextView(this);
            String line;
            // The second line is the target description, followed by the action unless the device
            // is a script, then the protected marker. For example: "Garage · 12 · <action> ·
            // <protected>".
            if (btn.deviceId.isEmpty()) {
                line = getString(R.string.car_none);
            } else {
                line = describeTarget(btn.deviceId);
                if (d == null || !d.isScript()) {
                    line += " · " + CarIcons.describeAction(this, btn.channel);
                }
                if (d != null && d.protectedState) {
                    line += " · " + getString(R.string.car_protected_short);
                }
            }
            target.setText(line);
            texts.addView(target);

            row.addView(texts, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // The row's index is captured by the listener, which is only valid because the rows
            // are rebuilt whenever the list changes.
            row.setOnClickListener(new ButtonClickListener(this, i, 0));
            buttonList.addView(row);
        }
    }

    /**
     * The result is truncated toward zero: 16 dp at density 2.75 is 44.0 px, and 10 dp at density
     * 1.5 is 15 px.
     */
    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    // -- Edit dialog ---------------------------------------------------------

    public final void showEditDialog(CarButton source, final int editIndex) {
        // Only a copy is edited; the listeners receive `edit`, so cancelling leaves `source`
        // unchanged.
        final CarButton edit = new CarButton();
        edit.name = source.name;
        edit.deviceId = source.deviceId;
        edit.channel = source.channel;
        edit.type = source.type;

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = dpToPx(20);
        panel.setPadding(pad, dpToPx(8), pad, 0);

        panel.addView(createLabel(R.string.car_name));
        final EditText nameEdit = new EditText(this);
        nameEdit.setSingleLine(true);
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameEdit.setText(edit.name);
        panel.addView(nameEdit);

        panel.addView(createLabel(R.string.car_target));
        final Button targetButton = new Button(this);
        targetButton.setAllCaps(false);
        targetButton.setText(describeTarget(edit.deviceId));
        panel.addView(targetButton);

        panel.addView(createLabel(R.string.car_action));
        final Spinner actionSpinner = new Spinner(this);
        // One extra slot holds the raw "hex:" entry at the last index. Values and labels are
        // parallel arrays, so a spinner position maps directly to a channel value.
        final String[] actionValues = new String[LtCar.ACTIONS.length + 1];
        final String[] actionLabels = new String[LtCar.ACTIONS.length + 1];
        for (int i = 0; i < LtCar.ACTIONS.length; i++) {
            actionValues[i] = LtCar.ACTIONS[i];
            actionLabels[i] = CarIcons.describeAction(this, LtCar.ACTIONS[i]);
        }
        actionValues[actionValues.length - 1] = "hex:";
        actionLabels[actionLabels.length - 1] = getString(R.string.car_action_hex);
        actionSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                actionLabels));
            
        panel.addView(actionSpinner);

        final EditText hexEdit = new EditText(this);
        hexEdit.setSingleLine(true);
        hexEdit.setHint("0x01");
        hexEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        panel.addView(hexEdit);

        // The last ACTIONS entry equal to the channel is preselected, or position 0 when none
        // matches. A channel starting with "hex:" selects the hex slot instead and puts the rest
        // into the text field, so "hex:0A" shows "0A".
        int selected = 0;
        for (int i = 0; i < LtCar.ACTIONS.length; i++) {
            if (LtCar.ACTIONS[i].equals(edit.channel)) selected = i;
        }
        if (edit.channel.startsWith("hex:")) {
            hexEdit.setText(edit.channel.substring(4));
            selected = actionValues.length - 1;
        }
        actionSpinner.setSelection(selected);
        // The hex field is visible only while the hex slot is chosen; ActionSpinnerListener gets
        // the same values array to switch it later.
        hexEdit.setVisibility(selected == actionValues.length - 1 ? View.VISIBLE : View.GONE);
        actionSpinner.setOnItemSelectedListener(new ActionSpinnerListener(hexEdit, actionValues));

        panel.addView(createLabel(R.string.car_icon));
        final Spinner iconSpinner = new Spinner(this);
        // Exactly six icon choices are shown, so CarIcons.ICON_LABELS and ICON_KEYS must each have
        // at least six entries. An unmatched `type` selects the first icon.
        String[] iconLabels = new String[6];
        int selectedIcon = 0;
        for (int i = 0; i < 6; i++) {
            iconLabels[i] = getString(CarIcons.ICON_LABELS[i]);
            if (CarIcons.ICON_KEYS[i].equals(edit.type)) selectedIcon = i;
        }
        iconSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                iconLabels));
        iconSpinner.setSelection(selectedIcon);
        panel.addView(iconSpinner);        
        
        // This listener is attached only after the name field and action spinner exist, because it
        // receives both along with the edited copy.
        targetButton.setOnClickListener(new TargetPickerClickListener(this,edit,targetButton,nameEdit,actionSpinner));

        ScrollView scroll = new ScrollView(this);
        scroll.addView(panel);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(scroll)
                .setPositiveButton(R.string.car_save, new SaveButtonClickListener(this,edit,nameEdit,actionSpinner,actionValues,hexEdit,iconSpinner,editIndex))
                .setNegativeButton(R.string.car_cancel, null);
        // A negative `editIndex` means a new button, so Delete is offered only when an existing
        // entry is being edited.
        if (editIndex >= 0) {
            builder.setNeutralButton(R.string.car_delete, new DeleteClickListener(this,editIndex));
        }
        AlertDialog dialog = builder.create();
        dialog.show();

        // The first entry cannot move up, so Up appears only for index 1 and above. It is appended
        // to the panel after the dialog is shown, and MoveUpListener gets the dialog so it can act
        // on it.
        if (editIndex > 0) {
            Button up = new Button(this);
            up.setAllCaps(false);
            up.setText(R.string.car_up);
            up.setOnClickListener(new MoveUpListener(this, editIndex, dialog));
            panel.addView(up);
        }
    }

    public final TextView createLabel(int resId) {
        TextView label = new TextView(this);
        label.setText(resId);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setPadding(0, dpToPx(10), 0, 0);
        return label;
    }

    /**
     * When LtCar.saveButtons returns false, the wait text is toasted and the widgets are not
     * updated. In both cases the screen is re-rendered.
     */
    public final void persistButtons() {
        if (!LtCar.saveButtons(buttons)) {
            Toast.makeText(this, R.string.car_settings_wait, Toast.LENGTH_LONG).show();
        } else {
            // the change was stored: update the widgets as well
            LtWidget.saveButtons(this);
            LtWidget.refreshAll(this);
        }
        refreshUi();
    }

}
