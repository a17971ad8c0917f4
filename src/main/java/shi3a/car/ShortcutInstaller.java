/*
 * Runnable that checks the dynamic shortcuts for the fixed id. It returns early when one already
 * has the current long label. Otherwise it builds a shortcut that opens the car buttons activity
 * and adds it. Any failure is only logged.
 */
package shi3a.car;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.util.Log;

import com.elnenor.R;

import java.util.Collections;

/** Adds the Android Auto app shortcut unless one with the current long label is already there. */
public final class ShortcutInstaller implements Runnable {
    public final Context context;

    public ShortcutInstaller(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
            // Without a shortcut service there is nothing to do.
            if (shortcuts == null) return;
            for (ShortcutInfo s : shortcuts.getDynamicShortcuts()) {
                // Matching the label as well as the id means a changed label string, for example
                // after a language change, gets the shortcut added again with the new text.
                if ("android-auto".equals(s.getId()) && context.getString(R.string.car_shortcut_long).contentEquals(s.getLongLabel())) {
                    return;
                }
            }
            // The new and clear task flags make the shortcut always start the settings in a fresh
            // task.
            Intent manage = new Intent("android.intent.action.VIEW").setClass(context, CarButtonsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ShortcutHelper.noop();
            java.util.List<ShortcutInfo> serial = Collections.singletonList(ShortcutHelper.newShortcutBuilder(context)
                    .setShortLabel(context.getString(R.string.car_settings_title))
                    .setLongLabel(context.getString(R.string.car_shortcut_long))
                    .setIcon(Icon.createWithResource(context, R.drawable.car_ic_shortcut)).setIntent(manage).build());
            ShortcutHelper.addShortcuts(shortcuts, serial);
        } catch (Throwable t) {
            // Catching everything keeps a failed install from breaking the caller.
            Log.w("shi3a-car", "car shortcut: " + t);
        }
    }
}
