/*
 * Builds, entirely in code, a scrolling settings screen that lists the saved car home-screen
 * buttons and lets the user add, edit, move up or delete them through one dialog. onCreate builds
 * the fixed views once, and refresh() rebuilds the title, the status line and every button row
 * from the fields buttons, devices and st. Until buttons is non-null, the screen shows a wait
 * message and the add button stays disabled. Edits are made on a copy in showEditDialog and
 * written back into buttons only on Save. saveAndRefresh then persists the whole list through
 * LtCar.saveButtons and redraws.
 */
package app.car;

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
import android.view.ViewGroup;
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

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/** Car settings: the user-assembled home-screen button list — up to six
 *  buttons, each a target device plus an action. Writes
 *  {@link LtCar#saveButtons} and refreshes the widgets after a save. */
public class CarButtonsActivity extends Activity {

    /**
     * Bound to the main looper, so the refresh task posted here runs on the UI thread, where the
     * views may be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TextView title, status;
    public LinearLayout buttonList;
    public Button addButton;

    /** Working copy of the saved list (persisted whole on every change). */
    public List<ButtonConfig> buttons;
    /** Device id → device display data. */
    public LinkedHashMap<String, CommandEntry> devices = new LinkedHashMap<>();
    /**
     * Starts as a default DeviceStatus; refresh() reads its type, flags and address, and a flags
     * value of -1 counts as no state read yet.
     */
    public DeviceStatus st = new DeviceStatus();
    public String lastStatus = null;

    /**
     * Posted by onResume and cancelled by onPause, so it only runs while the activity is in the
     * foreground.
     */
    public final RefreshTask refresh = new RefreshTask(1, this);

    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle(R.string.car_shortcut_long);
        // Paired with LtCar.release in onDestroy; every activity instance acquires once and
        // releases once.
        LtCar.acquire(this);
        ScrollView sc = new ScrollView(this);
        // Edge-to-edge: keep the buttons clear of the status bar.
        sc.setFitsSystemWindows(true);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(12), dp(16), dp(16));
        sc.addView(root);

        title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);
        status = new TextView(this);
        status.setPadding(0, dp(4), 0, dp(8));
        root.addView(status);

        buttonList = new LinearLayout(this);
        buttonList.setOrientation(LinearLayout.VERTICAL);
        root.addView(buttonList);

        addButton = new Button(this);
        addButton.setText(R.string.car_add);
        addButton.setOnClickListener(v -> {
            showEditDialog(new ButtonConfig(), -1);
        });
        root.addView(addButton);

        TextView hint = new TextView(this);
        hint.setText(R.string.car_settings_hint);
        hint.setPadding(0, dp(12), 0, 0);
        root.addView(hint);

        setContentView(sc);
        // At this point buttons is still null, so this first pass shows only the title, the wait
        // text and a disabled add button.
        refresh();
    }

    @Override public final void onResume() {
        super.onResume();
        // Removing before posting keeps at most one pending copy of the task, even if onResume
        // runs again before it has fired.
        handler.removeCallbacks(refresh);
        handler.post(refresh);
    }
    @Override public final void onPause() {
        // Cancelled before super.onPause so that no queued refresh runs after the activity has
        // left the foreground.
        handler.removeCallbacks(refresh);
        super.onPause();
    }
    @Override public final void onDestroy() {
        LtCar.release(this);
        super.onDestroy();
    }

    /**
     * Redraws the whole screen from the current fields, and may be called any number of times
     * because the rows are rebuilt from scratch on each call.
     */
    public final void refresh() {
        title.setText(getString(R.string.car_settings_home,
                st.type.isEmpty() ? getString(R.string.app_name) : st.type));
        // The status cases are checked in order: list not loaded, then state not read, then not
        // flagged (the no-connection text plus the address in parentheses if one is known), and
        // otherwise no text at all.
        if (buttons == null) {
            status.setText(R.string.car_settings_wait);
        } else if (st.flags == -1) {  // no state read yet
            status.setText(R.string.car_settings_wait);
        } else if (!st.isFlagged()) {
            status.setText(getString(R.string.car_no_connection)
                    + (st.address.isEmpty() ? "" : " (" + st.address + ")"));
        } else {
            status.setText("");
        }
        // An empty status line is set to GONE rather than left visible, so it leaves no padded
        // blank gap under the title.
        status.setVisibility(status.getText().length() == 0
                ? View.GONE : View.VISIBLE);

        buttonList.removeAllViews();
        // Adding is allowed only once the list is loaded and while it holds fewer than
        // LtCar.MAX_BUTTONS entries.
        addButton.setEnabled(buttons != null && buttons.size() < LtCar.MAX_BUTTONS);
        if (buttons == null) return;
        for (int i = 0; i < buttons.size(); i++) {
            ButtonConfig b = buttons.get(i);
            // This is null when the button's target is not among the known devices; the name,
            // detail and icon code below all fall back for that case.
            CommandEntry dev = devices.get(b.target);
            // A row: icon on the left, name + target/action summary to its
            // right — tap to edit, move or remove.
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(10), 0, dp(10));
            TypedValue tv = new TypedValue();
            // The ripple background is applied only if the theme resolves the attribute; otherwise
            // the row keeps no background.
            if (getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, tv, true))
                row.setBackgroundResource(tv.resourceId);
            ImageView icon = new ImageView(this);
            icon.setImageResource(CarHelper.iconResource(b.icon, dev));
            icon.setColorFilter(0xFF2E7D9A);
            row.addView(icon, new LinearLayout.LayoutParams(dp(36), dp(36)));

            LinearLayout text = new LinearLayout(this);
            text.setOrientation(LinearLayout.VERTICAL);
            text.setPadding(dp(16), 0, 0, 0);
            TextView nm = new TextView(this);
            nm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            // Shown name falls back from the button's own name, to the device name, to "?" when
            // the target device is unknown.
            nm.setText(b.name.isEmpty() ? (dev != null ? dev.name : "?") : b.name);
            text.addView(nm);
            TextView det = new TextView(this);
            String detText;
            // Summary line: an empty target shows the none text, and an unknown one shows its id
            // plus " ?". A known one shows the device name and detail, then the action label
            // unless the device is a script, then the protected mark if locked. For example,
            // device "Gate" with detail "Front" and an action labelled "Open" gives "Gate · Front
            // · Open".
            if (b.target.isEmpty()) detText = getString(R.string.car_none);
            else {
                detText = dev == null ? b.target + " ?"
                        : dev.name + (dev.detail.isEmpty() ? ""
                                : " · " + dev.detail);
                if (dev == null || !dev.isScript())
                    detText += " · " + CarHelper.actionLabel(this, b.action);
                if (dev != null && dev.locked)
                    detText += " · " + getString(R.string.car_protected_short);
            }
            det.setText(detText);
            text.addView(det);
            row.addView(text, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // A final copy of the index for the lambda; the button is looked up in the list only
            // when the row is tapped.
            final int idx = i;
            row.setOnClickListener(v -> showEditDialog(buttons.get(idx), idx));
            buttonList.addView(row);
        }
    }

    /**
     * position is -1 to add a new button, or the list index of the button being edited. The dialog
     * works on the copy b, so Cancel, or dismissing the dialog, leaves the list unchanged.
     */
    public final void showEditDialog(ButtonConfig in, int position) {
        ButtonConfig b = new ButtonConfig();
        b.name = in.name; b.target = in.target; b.action = in.action;
        b.icon = in.icon;

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(20), dp(8), dp(20), 0);
        body.addView(makeLabel(R.string.car_name));
        EditText name = new EditText(this);
        name.setSingleLine(true);
        name.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        name.setText(b.name);
        body.addView(name);

        body.addView(makeLabel(R.string.car_target));
        Button target = new Button(this);
        target.setAllCaps(false);
        target.setText(describeTarget(b.target));
        body.addView(target);

        body.addView(makeLabel(R.string.car_action));
        Spinner action = new Spinner(this);
        // The spinner offers every entry of LtCar.ACTIONS plus a final "hex:" entry for a raw code
        // typed into the field below it.
        String[] actionValues = new String[LtCar.ACTIONS.length + 1];
        String[] actionLabels = new String[actionValues.length];
        for (int i = 0; i < LtCar.ACTIONS.length; i++) {
            actionValues[i] = LtCar.ACTIONS[i];
            actionLabels[i] = CarHelper.actionLabel(this, LtCar.ACTIONS[i]);
        }
        actionValues[actionValues.length - 1] = "hex:";
        actionLabels[actionLabels.length - 1] = getString(R.string.car_action_hex);
        action.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, actionLabels));
        body.addView(action);
        EditText hex = new EditText(this);
        hex.setSingleLine(true);
        hex.setHint("0x01");
        hex.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        body.addView(hex);
        // An action that matches none of LtCar.ACTIONS selects the first entry. A stored action
        // such as "hex:0A" instead selects the last entry and puts "0A" into the hex field.
        int sel = 0;
        for (int i = 0; i < LtCar.ACTIONS.length; i++)
            if (LtCar.ACTIONS[i].equals(b.action)) sel = i;
        if (b.action.startsWith("hex:")) {
            hex.setText(b.action.substring(4));
            sel = actionValues.length - 1;
        }
        action.setSelection(sel);
        // The hex field is shown only while the raw-code entry is selected, and the spinner
        // listener keeps this in step with later selections.
        hex.setVisibility(sel == actionValues.length - 1
                ? View.VISIBLE : View.GONE);
        action.setOnItemSelectedListener(
                new SpinnerVisibilityListener(hex, actionValues));

        body.addView(makeLabel(R.string.car_icon));
        Spinner icon = new Spinner(this);
        String[] iconValues = CarHelper.ICON_KEYS;
        // This loop reads exactly six entries from CarHelper.ICON_KEYS and CarHelper.ICON_LABELS.
        // A stored icon that is not among them selects the first one.
        String[] iconLabels = new String[6];
        int iconSel = 0;
        for (int i = 0; i < 6; i++) {
            iconLabels[i] = getString(CarHelper.ICON_LABELS[i]);
            if (iconValues[i].equals(b.icon)) iconSel = i;
        }
        icon.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, iconLabels));
        icon.setSelection(iconSel);
        body.addView(icon);

        // Gets the working copy b together with the target button, the name field and the action
        // spinner, so whatever it changes lands on the copy, not on the list.
        target.setOnClickListener(
                new TargetClickListener(this, b, target, name, action));

        ScrollView sc = new ScrollView(this);
        sc.addView(body);
        AlertDialog.Builder ad = new AlertDialog.Builder(this)
                .setView(sc)
                .setPositiveButton(R.string.car_save, (d, w) -> {
                    // On Save, the form is read back into the copy. A raw code keeps only hex
                    // digits, case-insensitively, so typing "0x1F" stores "hex:01F". A new button
                    // is appended, and an existing one is replaced at its index.
                    b.name = name.getText().toString().trim();
                    int s = action.getSelectedItemPosition();
                    b.action = actionValues[s].equals("hex:")
                            ? "hex:" + hex.getText().toString().replaceAll(
                                    "(?i)[^0-9A-F]", "")
                            : actionValues[s];
                    b.icon = iconValues[icon.getSelectedItemPosition()];
                    if (position < 0) buttons.add(b);
                    else buttons.set(position, b);
                    saveAndRefresh();
                })
                .setNegativeButton(R.string.car_cancel, null);
        // Delete is offered only when editing an existing button, since a new one has no index to
        // remove.
        if (position >= 0)
            ad.setNeutralButton(R.string.car_delete, (d, w) -> {
                buttons.remove(position);
                saveAndRefresh();
            });
        // The dialog is shown before the move-up button is added. That button goes at the end of
        // the scrolled body, below the icon spinner.
        AlertDialog dialog = ad.create();
        dialog.show();
        // Move-up swaps the button with the one above it and reopens the
        // editor at its new position.
        if (position > 0) {
            Button up = new Button(this);
            up.setAllCaps(false);
            up.setText(R.string.car_up);
            // Swaps the list entries at position and position - 1, saves, and reopens the editor
            // on the moved button at its new index; at position 3, for example, it reopens at 2.
            // The swap uses the list entries, so any unsaved edits in the open form are dropped.
            up.setOnClickListener(v -> {
                Collections.swap(buttons, position, position - 1);
                dialog.dismiss();
                saveAndRefresh();
                showEditDialog(buttons.get(position - 1), position - 1);
            });
            body.addView(up);
        }
    }

    /**
     * Gives the same target text as the row summary, but without the action label or the protected
     * mark.
     */
    public final String describeTarget(String uid) {
        if (uid.isEmpty()) return getString(R.string.car_none);
        CommandEntry dev = devices.get(uid);
        if (dev == null) return uid + " ?";
        return dev.name + (dev.detail.isEmpty() ? ""
                : " · " + dev.detail);
    }

    public final TextView makeLabel(int res) {
        TextView t = new TextView(this);
        t.setText(res);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        t.setPadding(0, dp(10), 0, 0);
        return t;
    }

    /**
     * Persists the whole list. Only if that succeeds are the button data and every widget
     * refreshed. On failure a toast shows the wait message, while the in-memory list keeps the
     * change; the screen is redrawn in either case.
     */
    public final void saveAndRefresh() {
        if (LtCar.saveButtons(buttons)) {
            LtWidget.refreshButtons(this);
            LtWidget.refreshAllWidgets(this);
        } else {
            Toast.makeText(this, R.string.car_settings_wait,
                    Toast.LENGTH_LONG).show();
        }
        refresh();
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero.
     */
    public final int dp(float v) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
