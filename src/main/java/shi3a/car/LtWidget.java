package shi3a.car;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.elnenor.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Home-screen widgets: one button (1×1) or four (4×1). Gates, alerting devices and garage buttons take two taps: the
 * first only arms the tile ("tap again"), a second tap within 3 s sends the command. Devices with a known state show it
 * under the button name.
 */
public class LtWidget extends AppWidgetProvider {

  /**
   * Extras of the ACTION_PRESS broadcast: the widget id and the tile index (0–3) that was tapped.
   */
  static final String EXTRA_WID = "wid";
  static final String EXTRA_IDX = "idx";
  static final String ACTION_PRESS = "com.elnenor.widget.PRESS";
  public static final int NO_VALUE = 0;
  // how long the first tap keeps a tile armed
  private static final long ARMED_WINDOW_MS = 3000;
  // after a command was sent, further taps on the same button are ignored for this long
  private static final long SENT_WINDOW_MS = 10000;

  // button indices shown by a widget: the first four for a 4×1 widget, the stored choice for a 1×1 widget
  public static int[] getSlots(Context context, int widgetId, boolean multi) {
    if (multi) return new int[]{0, 1, 2, 3};
    // A 1×1 widget with no stored choice shows button 0.
    int slot = context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).getInt("w" + widgetId, NO_VALUE);
    return new int[]{slot};
  }

  // states drawn highlighted: on, open, opening, closing
  public static boolean isActiveState(CarButtonState button) {
    // errorText holds the device state stored by updateStatuses ("on", "off", "open", "closed",
    // "opening", "closing"), or null when none is known.
    return button.errorText != null && (button.errorText.equals("on") || button.errorText.equals("open")
        || button.errorText.equals("opening") || button.errorText.equals("closing"));
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Every other action goes to AppWidgetProvider, which dispatches it to onUpdate, onDeleted and
    // the rest.
    if (!ACTION_PRESS.equals(intent.getAction())) {
      super.onReceive(context, intent);
      return;
    }
    // A broadcast without a widget id gives -1; a missing tile index gives tile 0.
    int widgetId = intent.getIntExtra(EXTRA_WID, -1);
    int index = intent.getIntExtra(EXTRA_IDX, 0);
    boolean multi = this instanceof LtWidgetMulti;
    Context appContext = context.getApplicationContext();
    // goAsync keeps the broadcast alive after onReceive returns, so the thread can wait and sleep
    // for seconds; pressButton runs the finisher once its first drawing is done.
    BroadcastReceiver.PendingResult pending = goAsync();
    new Thread(new WidgetUpdateRunnable(this, pending, appContext, widgetId, index, multi), "lt-widget").start();
  }

  @Override
  public final void onDeleted(Context context, int[] appWidgetIds) {
    SharedPreferences.Editor edit = context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).edit();
    // Only the 1×1 slot choices are removed here.
    for (int id : appWidgetIds) edit.remove("w" + id);
    edit.apply();
  }

  @Override
  public final void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
    // -1 flashes no tile, so every tile gets its normal caption.
    for (int id : appWidgetIds) renderWidget(context, manager, id, this instanceof LtWidgetMulti, -1, null, false);
  }

  // Handles a tap on tile clickIndex of a widget. A protected device only shows a notice. Gates, alerting devices and
  // garage buttons are armed by the first tap and sent by a second one within ARMED_WINDOW_MS; taps within
  // SENT_WINDOW_MS after a send ("sent.<slot>") are ignored. Any other button is sent at once.
  public static void pressButton(Context context, int widgetId, int clickIndex, boolean multi, FinishOnceRunnable pendingResult) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    int[] slots = getSlots(context, widgetId, multi);
    // A tile index outside the widget's slots is ignored.
    if (clickIndex < 0 || clickIndex >= slots.length) return;
    int slot = slots[clickIndex];
    ArrayList<CarButtonState> buttons = loadSlots(context);
    // A slot past the stored buttons gives null, which sends nothing and ends with the "none" text
    // (result 6).
    CarButtonState stored = slot < buttons.size() ? buttons.get(slot) : null;
    if (stored != null && stored.protectedState) {
      // protected device — show a notice for a moment, send nothing
      pendingResult.run();
      renderWidget(context, manager, widgetId, multi, clickIndex, context.getString(R.string.car_err_protected, stored.name), false);
      SystemClock.sleep(3000);
      renderWidget(context, manager, widgetId, multi, -1, null, false);
      return;
    }
    // buttons that need a confirming second tap
    boolean remote = stored != null && (stored.enabled || stored.alert || "gate".equals(stored.extra) || "garage".equals(stored.extra));
    if (remote) {
      // Arming is per widget and tile, but the sent lockout is per button, so it also covers other
      // widgets showing the same button.
      String armedKey = "arm." + widgetId + "." + clickIndex, sentKey = "sent." + slot;
      // elapsedRealtime counts from boot and restarts at zero, so a stored time above now is from
      // before a reboot; the checks below treat it as not armed and not sent.
      long armedAt = context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).getLong(armedKey, 0),
           now = SystemClock.elapsedRealtime(),
           sentAt = context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).getLong(sentKey, 0);
      if (sentAt != 0 && now >= sentAt && now - sentAt < SENT_WINDOW_MS) {
        Log.i("shi3a-car", "widget " + widgetId + " button " + slot + ": ignored (just sent)");
        return;
      }
      // 0 means not armed. Example: armed at 5000 and tapped again at 7500 is 2500 ms, still
      // inside the window, so the command is sent.
      if (armedAt == 0 || now - armedAt > ARMED_WINDOW_MS || now < armedAt) {
        // Not armed: arm this tile and disarm all other tiles
        SharedPreferences prefs = context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        boolean changed = false;
        // Only one tile in all widgets stays armed, so a second tap on a different tile arms that
        // one instead of sending.
        for (String key : prefs.getAll().keySet()) {
          if (key.startsWith("arm.") && !key.equals(armedKey)) {
            edit.remove(key);
            changed = true;
          }
        }
        // commit writes synchronously, so a second tap handled on another thread sees the arming
        // at once.
        edit.putLong(armedKey, now).commit();
        // Redraw the other widgets so a tile that lost its arming drops "tap again".
        if (changed) refreshAll(context);
        renderWidget(context, manager, widgetId, multi, clickIndex, context.getString(R.string.lt_widget_again), true);
        pendingResult.run();
        // wait out the arming window under the wake lock
        LtCar.acquire(context);
        try {
          SystemClock.sleep(ARMED_WINDOW_MS);
        } finally {
          LtCar.release(context);
        }
        // Disarm and redraw only if this tap still holds the arming (no second tap came)
        if (context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).getLong(armedKey, 0) == now) {
          context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).edit().remove(armedKey).commit();
          renderWidget(context, manager, widgetId, multi, -1, null, false);
        }
        return;
      }
      // armed: second tap within the window → send
      context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).edit().remove(armedKey).putLong(sentKey, now).commit();
    }
    renderWidget(context, manager, widgetId, multi, clickIndex, context.getString(R.string.lt_widget_sending), false);
    // the whole send runs under the wake lock
    LtCar.acquire(context);
    try {
      // Wait up to 9 s for the connection, the buttons and the device table, then refresh the stored buttons
      long deadline = SystemClock.elapsedRealtime() + 9000;
      while (SystemClock.elapsedRealtime() < deadline) {
        if (LtCar.state().isConnected() && LtCar.buttons(context) != null && !LtCar.devices().isEmpty()) break;
        SystemClock.sleep(200);
      }
      ArrayList<CarButtonState> fresh = saveButtons(context);
      // When the car's buttons aren't loaded, the stored list is used as it is.
      if (fresh != null) buttons = fresh;
      CarButtonState btn = slot < buttons.size() ? buttons.get(slot) : null;
      String name = btn == null ? "" : btn.name;
      // No button or no device, protected, not connected, otherwise the value from LtCar.send.
      int result = btn == null || btn.command.isEmpty() ? LtCar.NOT_SET
          : btn.protectedState ? LtCar.PROTECTED
          : !LtCar.state().isConnected() ? LtCar.NOT_CONNECTED
          : LtCar.send(LtCar.devices().get(btn.command), btn.command, btn.label);
      Log.i("shi3a-car", "widget " + widgetId + " button " + slot + ": " + result);
      String finalText = result == LtCar.NOT_SET ? context.getString(R.string.car_none)
          : result == LtCar.SENT ? "✓ " + name : CarIcons.describeResult(context, result, name);
      renderWidget(context, manager, widgetId, multi, clickIndex, finalText, false);
      pendingResult.run();
      // hold the result for a moment, then fetch the device states and redraw
      SystemClock.sleep(3000);
      updateStatuses(context);
      renderWidget(context, manager, widgetId, multi, -1, null, false);
    } finally {
      LtCar.release(context);
    }
  }

  // Rebuilds the stored widget buttons from the car's buttons and devices; null if the buttons aren't loaded
  public static ArrayList<CarButtonState> saveButtons(Context context) {
    List<CarButton> fresh = LtCar.buttons(context);
    if (fresh == null) return null;
    LinkedHashMap<String, CarDevice> devs = LtCar.devices();
    StringBuilder rows = new StringBuilder();
    ArrayList<CarButtonState> out = new ArrayList<>();
    for (CarButton freshButton : fresh) {
      CarDevice device = freshButton.deviceId.isEmpty() ? null : devs.get(freshButton.deviceId);
      CarButtonState storedButton = new CarButtonState();
      storedButton.name = freshButton.name.isEmpty() && device != null ? device.label : freshButton.name;
      storedButton.command = freshButton.deviceId;
      storedButton.label = freshButton.channel;
      storedButton.extra = freshButton.type;
      // gate-type device
      storedButton.enabled = device != null && device.isGate();
      storedButton.alert = device != null && device.alert;
      storedButton.protectedState = device != null && device.protectedState;
      out.add(storedButton);
      // One tab-separated row per button: name, device id, channel, type, then the flags g (gate),
      // c (alert), p (protected) and a closing "-". Example: "Garage\t17\t\tgarage\tg-".
      rows.append(LtCar.clean(storedButton.name)).append('\t').append(storedButton.command).append('\t').append(storedButton.label).append('\t').append(storedButton.extra)
          .append('\t').append(storedButton.enabled ? "g" : "").append(storedButton.alert ? "c" : "").append(storedButton.protectedState ? "p" : "").append("-\n");
    }
    // apply updates the in-memory preferences at once, so a loadSlots right after this already
    // reads the new rows.
    context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).edit()
        .putString("buttons", rows.toString())
        .putString("home", LtCar.state().homeName).apply();
    return out;
  }

  // Fetches the current state of the widget buttons' devices and stores it as "st.<deviceId>" = "state|time(ms)";
  // redraws all widgets if a state changed
  public static void updateStatuses(Context context) {
    // Without a connection the stored states stay as they are.
    if (!LtCar.state().isConnected()) return;
    ArrayList<CarButtonState> buttons = loadSlots(context);
    ArrayList<String> deviceIds = new ArrayList<>();
    for (CarButtonState button : buttons)
      if (!button.command.isEmpty() && !deviceIds.contains(button.command)) deviceIds.add(button.command);
    if (deviceIds.isEmpty()) return;
    Map<String, byte[]> widgetStatuses = LtCar.widgetStatuses(deviceIds);
    LinkedHashMap<String, CarDevice> deviceTable = LtCar.devices();
    SharedPreferences.Editor editor = context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).edit();
    long now = System.currentTimeMillis();
    boolean any = false;
    for (String deviceId : deviceIds) {
      CarDevice device = deviceTable.get(deviceId);
      byte[] raw = widgetStatuses.get(deviceId);
      String value = null;
      if (device != null && raw != null && raw.length != 0) {
        // Scripts and sensors store no state.
        if (device.isScript() || device.isSensor()) {
          value = null;
        } else if (!device.isGate()) {
          // Bit 0 of the first byte: 1 is on, 0 is off.
          value = (raw[0] & 1) != 0 ? "on" : "off";
        } else {
          // The low 3 bits: 0 closed, 1 open, 2 closing, 3 opening; other values store nothing.
          // Example: 0x0A & 7 = 2, which is closing.
          int shutterState = raw[0] & 7;
          value = shutterState == 0 ? "closed" : shutterState == 1 ? "open"
              : shutterState == 2 ? "closing" : shutterState == 3 ? "opening" : null;
        }
      }
      if (value == null) continue;
      String old = context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).getString("st." + deviceId, null);
      // Only the state part is compared, so a new time alone triggers no redraw, though the time
      // is still rewritten.
      if (old == null || !old.startsWith(value + "|")) any = true;
      // Wall-clock time, because renderWidget measures the age against System.currentTimeMillis.
      editor.putString("st." + deviceId, value + "|" + now);
    }
    editor.apply();
    if (any) refreshAll(context);
  }

  // Draws a 1×1 widget (cell 0) or a 4×1 widget (cells 0–3); tile `armed` shows flashText instead of its caption, and
  // with flashArmed it gets the armed background
  public static void renderWidget(Context context, AppWidgetManager manager, int widgetId, boolean multi, int armed, String flashText, boolean flashArmed) {
    RemoteViews views = new RemoteViews(context.getPackageName(), multi ? R.layout.lt_widget_multi : R.layout.lt_widget_1x1);
    ArrayList<CarButtonState> buttons = loadSlots(context);
    int[] slots = getSlots(context, widgetId, multi);
    for (int i = 0; i < slots.length; i++) {
      int[] cellIds = i == 1 ? new int[]{R.id.lt_w_cell1, R.id.lt_w_icon1, R.id.lt_w_label1} : i == 2 ? new int[]{R.id.lt_w_cell2, R.id.lt_w_icon2, R.id.lt_w_label2}
          : i == 3 ? new int[]{R.id.lt_w_cell3, R.id.lt_w_icon3, R.id.lt_w_label3}
          : new int[]{R.id.lt_w_cell0, R.id.lt_w_icon0, R.id.lt_w_label0};
      // A slot without a stored button shows the setup text, and tapping it opens the
      // configuration screen.
      CarButtonState button = slots[i] < buttons.size() ? buttons.get(slots[i]) : null;
      CharSequence text = button == null ? context.getString(R.string.lt_widget_setup) : button.name.isEmpty() ? context.getString(R.string.car_none) : button.name;
      if (button != null && button.errorText != null) {
        // a short state line under the name
        String stateText = "on".equals(button.errorText) ? context.getString(R.string.car_on)
            : "off".equals(button.errorText) ? context.getString(R.string.car_off)
            : "open".equals(button.errorText) ? context.getString(R.string.car_st_opened)
            : "closed".equals(button.errorText) ? context.getString(R.string.car_st_closed) : "…";
        // older than 10 minutes: the state is drawn muted; the 4×1 widget adds its time ("closed · 9:40")
        long age = System.currentTimeMillis() - button.timestamp;
        // 600000 ms is 10 minutes.
        boolean stale = age > 600000;
        // A timestamp of 0 (missing or unparsable) always counts as stale, and no time is added.
        if (stale && multi && button.timestamp > 0) {
          stateText += " · " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(button.timestamp));
        }
        SpannableStringBuilder stateLine = new SpannableStringBuilder(text).append('\n');
        int from = stateLine.length();
        stateLine.append(stateText);
        // Opaque orange for an active, fresh state; otherwise white at 0x8C alpha, about 55 %.
        stateLine.setSpan(new ForegroundColorSpan(isActiveState(button) && !stale ? 0xFFFF8F21 : 0x8CFFFFFF), from, stateLine.length(),
            SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        stateLine.setSpan(new RelativeSizeSpan(0.85f), from, stateLine.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        text = stateLine;
      }
      boolean flash = false;
      if (i == armed && flashText != null) {
        text = flashText;
        flash = flashArmed;
      }
      views.setTextViewText(cellIds[2], text);
      CarDevice gate = null;
      // This CarDevice carries only the gate type, so iconFor can choose the gate icon.
      if (button != null && button.enabled) {
        gate = new CarDevice();
        gate.type = "gate";
      }
      views.setImageViewResource(cellIds[1], button == null ? R.drawable.car_ic_shortcut
          : CarIcons.iconFor(button.extra, gate));
      // a state older than 10 min dims the icon; an active device (open/on) tints it
      boolean stale = button != null && button.errorText != null && System.currentTimeMillis() - button.timestamp > 600000;
      views.setInt(cellIds[1], "setColorFilter",
          !flash && button != null && button.errorText != null ? (isActiveState(button) ? 0xFFFF8F21 : 0x8CFFFFFF) : 0xFFFFFFFF);
      // Alpha 110 of 255 dims the icon of a stale state; a flashing tile is drawn at full
      // strength.
      views.setInt(cellIds[1], "setImageAlpha", stale && !flash ? 110 : 255);
      views.setInt(cellIds[0], "setBackgroundResource", flash ? R.drawable.lt_widget_cell_armed : R.drawable.lt_widget_cell);

      Intent click = button == null
          ? new Intent(context, LtWidgetConfig.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          : new Intent(context, multi ? LtWidgetMulti.class : LtWidget.class).setAction(ACTION_PRESS)
          .putExtra(EXTRA_WID, widgetId).putExtra(EXTRA_IDX, i);
      int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
      // Distinct request codes keep one PendingIntent per tile: widgetId*8+i covers tiles 0–3, and
      // 1000000+widgetId is for the configuration screen. FLAG_UPDATE_CURRENT replaces the extras
      // of the existing intent.
      PendingIntent pending = button == null
          ? PendingIntent.getActivity(context, 1000000 + widgetId, click, flags)
          : PendingIntent.getBroadcast(context, widgetId * 8 + i, click, flags);
      views.setOnClickPendingIntent(cellIds[0], pending);
    }
    manager.updateAppWidget(widgetId, views);
  }

  public static void refreshAll(Context context) {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    int[] ids1 = manager.getAppWidgetIds(new ComponentName(context, LtWidget.class));
    for (int id : ids1) renderWidget(context, manager, id, false, -1, null, false);
    int[] ids4 = manager.getAppWidgetIds(new ComponentName(context, LtWidgetMulti.class));
    for (int id : ids4) renderWidget(context, manager, id, true, -1, null, false);
  }

  // buttons stored by saveButtons, each with the last known state of its device
  public static ArrayList<CarButtonState> loadSlots(Context context) {
    ArrayList<CarButtonState> out = new ArrayList<>();
    // With no rows the single empty line is skipped and the list is empty.
    String saved = context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).getString("buttons", "");
    for (String line : saved.split("\n")) {
      // The -1 limit keeps empty trailing fields, so an empty channel or type still gives five
      // fields.
      String[] f = line.split("\t", -1);
      if (f.length < 5) continue;
      CarButtonState b = new CarButtonState();
      b.name = f[0];
      b.command = f[1]; b.label = f[2]; b.extra = f[3];
      b.enabled = f[4].indexOf('g') >= 0; b.alert = f[4].indexOf('c') >= 0; b.protectedState = f[4].indexOf('p') >= 0;
      // the device's state stored as "state|when(ms)"; a button without a device has no state
      String status = b.command.isEmpty() ? null : context.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).getString("st." + b.command, null);
      if (status != null) {
        int sep = status.indexOf('|');
        // The state must come before a '|' and be non-empty; otherwise no state is set.
        b.errorText = sep > 0 ? status.substring(0, sep) : null;
        try {
          b.timestamp = sep > 0 ? Long.parseLong(status.substring(sep + 1)) : 0;
        } catch (NumberFormatException e) {
          // The state is kept, and renderWidget then treats it as stale.
          b.timestamp = 0;
        }
      }
      out.add(b);
    }
    return out;
  }
}
