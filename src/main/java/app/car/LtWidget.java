package app.car;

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
import android.text.Spanned;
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

// Home-screen widget for the buttons of the Car tab: LtWidget shows one button,
// LtWidgetMulti four in a row, each cell with its own label, icon and status.
//
// The button list and the device states are mirrored into the "lt-widgets"
// preferences and the widgets are drawn from there.
public class LtWidget extends AppWidgetProvider {
    // Button index used by a single widget that has not stored one.
    public static final int NO_BUTTON = 0;

    /**
     * Counts only states that show the device running or moving: on, open, opening and closing. A
     * null script is inactive.
     */
    public static boolean isActive(EntryDraft e) {
        return e.script != null && (e.script.equals("on") || e.script.equals("open")
                || e.script.equals("opening") || e.script.equals("closing"));
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        // The multi variant reuses this provider and is told apart by its runtime class, so both
        // sizes take this path.
        for (int id : ids) updateWidgetViews(context, mgr, id, this instanceof LtWidgetMulti, -1, null, false);
    }

    // The multi widget shows buttons 0 to 3; a single widget shows the button stored
    // under "w<id>".
    public static int[] getWidgetIds(Context ctx, int widgetId, boolean multi) {
        // Fixed slots 0 to 3: the multi widget always shows the first four buttons of the list.
        if (multi) return new int[]{0, 1, 2, 3};
        // A single widget with no stored choice falls back to button 0.
        return new int[]{ctx.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE)
                .getInt("w" + widgetId, NO_BUTTON)};
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // Anything but a PRESS, including the system's update and delete broadcasts, goes to the
        // base class so onUpdate and onDeleted still run.
        if (!"com.elnenor.widget.PRESS".equals(intent.getAction())) { super.onReceive(ctx, intent); return; }
        final int widgetId = intent.getIntExtra("wid", -1);
        final int buttonIndex = intent.getIntExtra("idx", 0);
        final boolean multi = LtWidget.this instanceof LtWidgetMulti;
        final Context app = ctx.getApplicationContext();
        // goAsync keeps the broadcast alive past onReceive; the press may sleep for seconds and
        // must not run on the main thread.
        final BroadcastReceiver.PendingResult pr = goAsync();
        new Thread(new WidgetPressTask(this, pr, app, widgetId, buttonIndex, multi), "lt-widget").start();
    }

    // Handles a press on a widget cell. Protected buttons are refused. Doors, gates,
    // garages and flagged devices are armed by a first tap and sent by a second tap
    // within three seconds; everything else is sent at once. The result is shown in the
    // cell for three seconds. "finish" is run as soon as the press has been answered.
    public static void pressButton(final Context ctx, final int widgetId, final int buttonIndex,
            final boolean multi, final FinishOnceRunnable finish) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        int[] slots = LtWidget.getWidgetIds(ctx, widgetId, multi);
        // A stale PendingIntent may carry an index past the current slots; such a press is
        // dropped.
        if (buttonIndex < 0 || buttonIndex >= slots.length) return;
        int bid = slots[buttonIndex];
        ArrayList<EntryDraft> buttons = LtWidget.loadButtons(ctx);
        // The cached list may be shorter than the stored index after buttons were removed; null
        // then means no button.
        EntryDraft cached = (bid < buttons.size()) ? buttons.get(bid) : null;
        // Protected button: never sent, the cell says why for three seconds.
        if (cached != null && cached.pinned) {
            // The broadcast is released before the three-second sleep so it is not held for the
            // display only.
            finish.run();
            LtWidget.updateWidgetViews(ctx, mgr, widgetId, multi, buttonIndex,
                    ctx.getString(R.string.car_err_protected, cached.name), false);
            SystemClock.sleep(3000);
            LtWidget.updateWidgetViews(ctx, mgr, widgetId, multi, -1, null, false);
            return;
        }
        final String PREFS = "lt-widgets";
        // Confirmation covers gates (locked), flagged devices (favorite), and buttons whose
        // subtitle is gate or garage.
        boolean confirm = cached != null
                && (cached.locked || cached.favorite || "gate".equals(cached.subtitle) || "garage".equals(cached.subtitle));
        if (confirm) {
            String armKey = "arm." + widgetId + "." + buttonIndex;
            // The send stamp is keyed by button, not by widget, so the same button on another
            // widget is also held back.
            String sentKey = "sent." + bid;
            final long armWindow = 3000;
            final long windowAfterSend = 10000;
            long now = SystemClock.elapsedRealtime();
            // Presses of the same button shortly after a send are ignored.
            long sentAt = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(sentKey, 0);
            // now >= sentAt rejects a stamp from before a reboot, since elapsedRealtime restarts
            // at zero. Example: sent at 50000, pressed at 57000, 7000 < 10000 so ignored.
            if (sentAt != 0 && now >= sentAt && now - sentAt < windowAfterSend) {
                Log.i("shi3a-car", "widget " + widgetId + " button " + bid + ": ignored (just sent)");
                return;
            }
            long armedAt = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(armKey, 0);
            long armedFor = now - armedAt;
            // A second tap counts only within 3000 ms of the first and after it; an older stamp
            // re-arms instead.
            if (armedAt != 0 && armedFor <= armWindow && now >= armedAt) {
                // Second tap: disarm and remember the send.
                ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(armKey).putLong(sentKey, now).commit();
            } else {
                android.content.SharedPreferences.Editor arm = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
                // Only one button is armed at a time.
                boolean had = false;
                // Disarming other buttons may touch other widgets, which are then all redrawn.
                for (String k : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().keySet())
                    if (k.startsWith("arm.") && !k.equals(armKey)) { arm.remove(k); had = true; }
                // The stamp doubles as an owner token: the check after the sleep compares against
                // this exact value.
                arm.putLong(armKey, now).commit();
                if (had) LtWidget.refreshAllWidgets(ctx);
                LtWidget.updateWidgetViews(ctx, mgr, widgetId, multi, buttonIndex, ctx.getString(R.string.lt_widget_again), true);
                finish.run();
                // Held across the arm window so LtCar stays alive for the expected second tap.
                LtCar.acquire(ctx);
                try {
                    SystemClock.sleep(armWindow);
                } finally {
                    LtCar.release(ctx);
                }
                // Disarmed by the timeout: only if nobody re-armed after us.
                if (ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(armKey, 0) == now) {
                    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(armKey).commit();
                    LtWidget.updateWidgetViews(ctx, mgr, widgetId, multi, -1, null, false);
                }
                return;
            }
        }
        LtWidget.updateWidgetViews(ctx, mgr, widgetId, multi, buttonIndex, ctx.getString(R.string.lt_widget_sending), false);
        LtCar.acquire(ctx);
        try {
            long deadline = SystemClock.elapsedRealtime() + 9000;
            // Waits up to 9 s, polling every 200 ms, for a connection, a button list and a device
            // list; on timeout it goes on with whatever it has.
            while (SystemClock.elapsedRealtime() < deadline
                    && !(LtCar.state().isConnected() && LtCar.buttons(ctx) != null && !LtCar.devices().isEmpty()))
                SystemClock.sleep(200);
            // A fresh list supersedes the cache; without one keep what was already known.
            ArrayList<EntryDraft> fresh = LtWidget.refreshButtons(ctx);
            ArrayList<EntryDraft> list = fresh != null ? fresh : buttons;
            EntryDraft e = (bid < list.size()) ? list.get(bid) : null;
            String name = (e == null) ? "" : e.name;
            int code;
            // Checked against the fresh list again, since the button may have changed or become
            // protected since the cached read.
            if (e == null || e.address.isEmpty()) {
                code = LtCar.NOT_SET;
            } else if (e.pinned) {
                code = LtCar.PROTECTED;
            } else if (!LtCar.state().isConnected()) {
                code = LtCar.NOT_CONNECTED;
            } else {
                code = LtCar.send(LtCar.devices().get(e.address), e.address, e.title);
            }
            Log.i("shi3a-car", "widget " + widgetId + " button " + bid + ": " + code);
            String text = (code == LtCar.NOT_SET) ? ctx.getString(R.string.car_none)
                    : (code == LtCar.SENT) ? "\u2713 " + name : CarHelper.resultMessage(ctx, code, name);
            LtWidget.updateWidgetViews(ctx, mgr, widgetId, multi, buttonIndex, text, false);
            // The broadcast is released once the result is visible; the remaining wait only
            // restores the normal view.
            finish.run();
            SystemClock.sleep(3000);
            // Show what is now true, not what was true when the button was pressed.
            LtWidget.updateStates(ctx);
            LtWidget.updateWidgetViews(ctx, mgr, widgetId, multi, -1, null, false);
        } finally {
            LtCar.release(ctx);
        }
    }

    // Reads the button list from LtCar and mirrors it into the widget preferences, one
    // tab-separated entry per line, together with the home name. Returns the fresh list,
    // or null when LtCar has none.
    public static ArrayList<EntryDraft> refreshButtons(Context ctx) {
        List<ButtonConfig> configs = LtCar.buttons(ctx);
        // Null leaves the stored mirror untouched, so widgets keep their last list.
        if (configs == null) return null;
        LinkedHashMap<String, CommandEntry> devices = LtCar.devices();
        StringBuilder s = new StringBuilder();
        ArrayList<EntryDraft> buttons = new ArrayList<>();
        for (ButtonConfig b : configs) {
            CommandEntry d = b.address.isEmpty() ? null : devices.get(b.address);
            EntryDraft e = new EntryDraft();
            e.name = (b.name.isEmpty() && d != null) ? d.name : b.name;
            e.address = b.address;
            e.title = b.title;
            e.subtitle = b.subtitle;
            e.locked = d != null && d.isGate();
            e.favorite = d != null && d.favorite;
            e.pinned = d != null && d.pinned;
            buttons.add(e);
            // The name is passed through LtCar.clean before storing. Flags column: g gate, c
            // flagged, p protected, then a closing "-", so it is never empty. Example: "g-" for a
            // plain gate.
            s.append(LtCar.clean(e.name)).append('\t').append(e.address).append('\t')
                    .append(e.title).append('\t').append(e.subtitle).append('\t')
                    .append(e.locked ? "g" : "").append(e.favorite ? "c" : "")
                    .append(e.pinned ? "p" : "").append("-\n");
        }
        // apply is asynchronous; a loadButtons right after sees the in-memory values from the same
        // preferences object.
        ctx.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).edit()
                .putString("buttons", s.toString())
                .putString("home", LtCar.state().home)
                .apply();
        return buttons;
    }

    // Reads the live state of every button's device and stores it as
    // "st.<address>" = "<state>|<time>". Gates report their movement in the low three
    // bits, other devices on/off in bit 0. The widgets are redrawn only when a state
    // changed. Does nothing while not connected.
    public static void updateStates(Context ctx) {
        if (!LtCar.state().isConnected()) return;
        ArrayList<EntryDraft> buttons = loadButtons(ctx);
        ArrayList<String> addresses = new ArrayList<>();
        for (EntryDraft b : buttons)
            if (!b.address.isEmpty() && !addresses.contains(b.address)) addresses.add(b.address);
        if (addresses.isEmpty()) return;
        Map<String, byte[]> read = LtCar.widgetStatuses(addresses);
        LinkedHashMap<String, CommandEntry> devices = LtCar.devices();
        SharedPreferences.Editor ed = ctx.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).edit();
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (String addr : addresses) {
            CommandEntry dev = devices.get(addr);
            byte[] d = read.get(addr);
            String script = null;
            if (dev != null && d != null && d.length != 0
                    && !dev.isWriteOnly() && !dev.isStateless()) {
                if (dev.isGate()) { // gate: bits 0-2 = closed / open / closing / opening
                    // Values 4 to 7 give no state, and the stored one is kept.
                    int m = d[0] & 7;
                    script = (m == 0) ? "closed" : (m == 1) ? "open" : (m == 2) ? "closing" : (m == 3) ? "opening" : null;
                } else // on/off in bit 0
                    script = ((d[0] & 1) != 0) ? "on" : "off";
            }
            // No usable reading: keep the stored value instead of blanking it.
            if (script == null) continue;
            String prev = ctx.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).getString("st." + addr, null);
            // Compares the state only; a new time alone does not cause a redraw.
            if (prev == null || !prev.startsWith(script + "|")) changed = true;
            ed.putString("st." + addr, script + "|" + now);
        }
        ed.apply();
        // Redraws happen once after all states are written, not per device.
        if (changed) refreshAllWidgets(ctx);
    }

    // Redraw one widget from the stored buttons. A non-null "status" replaces the text of
    // cell "hotButton" once; "guard" then marks that cell as armed. Cells without a button
    // open the configurator, the others send a PRESS broadcast.
    public static void updateWidgetViews(Context ctx, AppWidgetManager mgr, int widgetId, boolean multi, int hotButton, String status, boolean guard) {
        final RemoteViews v = new RemoteViews(ctx.getPackageName(), multi ? R.layout.lt_widget_multi : R.layout.lt_widget_1x1);
        ArrayList<EntryDraft> buttons = loadButtons(ctx);
        int[] slots = getWidgetIds(ctx, widgetId, multi);
        for (int i = 0; i < slots.length; i++) {
            int[] ids;
            // Cell 0 is the default, so a single widget always draws into cell 0.
            switch (i) { case 1: ids = new int[]{R.id.lt_w_cell1, R.id.lt_w_icon1, R.id.lt_w_label1}; break;
                case 2: ids = new int[]{R.id.lt_w_cell2, R.id.lt_w_icon2, R.id.lt_w_label2}; break;
                case 3: ids = new int[]{R.id.lt_w_cell3, R.id.lt_w_icon3, R.id.lt_w_label3}; break;
                default: ids = new int[]{R.id.lt_w_cell0, R.id.lt_w_icon0, R.id.lt_w_label0};
            }
            EntryDraft b = (slots[i] < buttons.size()) ? buttons.get(slots[i]) : null;
            CharSequence text = (b == null) ? ctx.getString(R.string.lt_widget_setup)
                    : (!b.name.isEmpty() ? b.name : ctx.getString(R.string.car_none));
            if (b != null && b.script != null) {
                String state;
                switch (b.script) {
                    case "closed":
                        state = ctx.getString(R.string.car_st_closed);
                        break;
                    case "on":
                        state = ctx.getString(R.string.car_on);
                        break;
                    case "off":
                        state = ctx.getString(R.string.car_off);
                        break;
                    case "open":
                        state = ctx.getString(R.string.car_st_opened);
                        break;
                    default:
                        state = "\u2026";
                        break;
                }
                // A state older than ten minutes is stale; the multi widget also shows
                // when it was read.
                final long STALE_MS = 10 * 60 * 1000L;
                boolean stale = (System.currentTimeMillis() - b.timestamp) > STALE_MS;
                // Time shown only when a reading exists; timestamp 0 means none was parsed.
                if (stale && multi && b.timestamp > 0)
                    state += " \u00b7 " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(b.timestamp));
                SpannableStringBuilder t = new SpannableStringBuilder(text);
                t.append('\n');
                int start = t.length();
                t.append(state);
                // Active states are highlighted only while fresh.
                boolean paint = isActive(b) && !stale;
                // Orange for an active fresh state, translucent white otherwise.
                t.setSpan(new ForegroundColorSpan(paint ? 0xFFFF8F21 : 0x8CFFFFFF), start, t.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                t.setSpan(new RelativeSizeSpan(0.85f), start, t.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text = t;
            }
            // The status replaces the whole label, name and state included, for this draw only.
            if (i == hotButton && status != null) text = status;
            v.setTextViewText(ids[2], text);
            int iconRes;
            if (b == null) {
                iconRes = R.drawable.car_ic_shortcut;
            } else {
                CommandEntry ge = null;
                if (b.locked) { ge = new CommandEntry(); ge.type = "gate"; }
                iconRes = CarHelper.iconFor(b.subtitle, ge);
            }
            v.setImageViewResource(ids[1], iconRes);
            // A stale state dims the icon.
            final long STALE_MS = 10 * 60 * 1000L;
            boolean stale = b != null && b.script != null
                    && (System.currentTimeMillis() - b.timestamp) > STALE_MS;
            boolean armed = i == hotButton && status != null && guard;
            v.setInt(ids[1], "setColorFilter", armed ? 0xFFFFFFFF
                    : (b == null || b.script == null) ? 0xFFFFFFFF : isActive(b) ? 0xFFFF8F21 : 0x8CFFFFFF);
            v.setInt(ids[1], "setImageAlpha", (stale && !armed) ? 110 : 255);
            v.setInt(ids[0], "setBackgroundResource", armed
                    ? R.drawable.lt_widget_cell_armed : R.drawable.lt_widget_cell);
            // Request codes keep PendingIntents apart: 1000000 + id for setup, id * 8 + cell for
            // presses, so cells of one widget do not overwrite each other's extras.
            PendingIntent click = (b == null)
                    ? PendingIntent.getActivity(ctx, 1000000 + widgetId,
                    new Intent(ctx, LtWidgetConfig.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getBroadcast(ctx, widgetId * 8 + i,
                    new Intent(ctx, multi ? LtWidgetMulti.class : LtWidget.class).setAction("com.elnenor.widget.PRESS")
                            .putExtra("wid", widgetId).putExtra("idx", i),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            v.setOnClickPendingIntent(ids[0], click);
        }
        mgr.updateAppWidget(widgetId, v);
    }

    // Redraw every placed widget of both sizes.
    public static void refreshAllWidgets(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        ComponentName lt1 = new ComponentName(ctx, LtWidget.class);
        for (int id : mgr.getAppWidgetIds(lt1)) updateWidgetViews(ctx, mgr, id, false, -1, null, false);
        ComponentName lt4 = new ComponentName(ctx, LtWidgetMulti.class);
        for (int id : mgr.getAppWidgetIds(lt4)) updateWidgetViews(ctx, mgr, id, true, -1, null, false);
    }

    // Reads the button list mirrored by refreshButtons, one tab-separated entry per line,
    // with the last stored state of each button's device.
    public static ArrayList<EntryDraft> loadButtons(Context ctx) {
        ArrayList<EntryDraft> all = new ArrayList<>();
        String s = ctx.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE)
                .getString("buttons", "");
        // Lines with fewer than five columns, including the trailing empty one, are skipped; split
        // with -1 keeps empty columns.
        for (String L : s.split("\n")) {
            String[] cols = L.split("\t", -1);
            if (cols.length < 5) continue;
            EntryDraft e = new EntryDraft();
            e.name = cols[0];
            e.address = cols[1];
            e.title = cols[2];
            e.subtitle = cols[3];
            e.locked = cols[4].indexOf('g') >= 0;
            e.favorite = cols[4].indexOf('c') >= 0;
            e.pinned = cols[4].indexOf('p') >= 0;
            String sv = e.address.isEmpty() ? null
                    : ctx.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).getString("st." + e.address, null);
            if (sv != null) {
                int sep = sv.indexOf('|');
                // A value without a separator, or starting with one, yields no script and
                // timestamp 0.
                e.script = (sep > 0) ? sv.substring(0, sep) : null;
                try { e.timestamp = (sep > 0) ? Long.parseLong(sv.substring(sep + 1)) : 0; }
                catch (NumberFormatException ex) { e.timestamp = 0; }
            }
            all.add(e);
        }
        return all;
    }

    @Override public final void onDeleted(Context ctx, int[] ids) {
        android.content.SharedPreferences.Editor ed = ctx.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).edit();
        // Drops the stored button choice of removed widgets; states and arm stamps stay.
        for (int id : ids) ed.remove("w" + id);
        ed.apply();
    }
}
