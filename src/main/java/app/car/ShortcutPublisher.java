/*
 * Publishes one dynamic launcher shortcut that opens CarButtonsActivity. Publishing is skipped
 * when no shortcut service exists or when a shortcut with the same id and current long label is
 * already present. Any error is logged instead of thrown.
 */
package app.car;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.util.Log;

import com.elnenor.R;

import java.util.Collections;

/** Publishes the dynamic launcher shortcut to the car buttons settings. */
public final class ShortcutPublisher implements Runnable {
    public final Context context;

    public ShortcutPublisher(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Context a = context;
        try {
            ShortcutManager sm = a.getSystemService(ShortcutManager.class);
            if (sm == null)
                return; // no shortcut service
            // Nothing to do when the shortcut already exists with the current long label.
            for (ShortcutInfo s : sm.getDynamicShortcuts()) {
                if ("android-auto".equals(s.getId())
                        && a.getString(R.string.car_shortcut_long).contentEquals(s.getLongLabel()))
                    return;
            }
            // NEW_TASK with CLEAR_TASK starts the settings activity in a fresh task, because a
            // launcher shortcut has no existing task to join.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setClass(a, CarButtonsActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            ShortcutHelper.reset();
            ShortcutInfo shortcut = ShortcutHelper.createShortcutBuilder(a)
                    .setShortLabel(a.getString(R.string.car_settings_title))
                    .setLongLabel(a.getString(R.string.car_shortcut_long))
                    .setIcon(Icon.createWithResource(a, R.drawable.car_ic_shortcut))
                    .setIntent(intent)
                    .build();
            ShortcutHelper.addShortcuts(sm, Collections.singletonList(shortcut));
        } catch (Throwable error) {
            // Catching Throwable keeps any shortcut failure from reaching whoever runs this.
            Log.w("shi3a-car", "car shortcut: " + error);
        }
    }
}
