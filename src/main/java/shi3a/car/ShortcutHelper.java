/*
 * Small wrappers for building the app shortcut and adding it to the shortcut manager.
 */
package shi3a.car;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.List;

/** Helpers for the Android Auto app shortcut. */
public abstract class ShortcutHelper {
    public static ShortcutInfo.Builder newShortcutBuilder(Context context) {
        // The id must match the one the installer looks for, or a copy is added each run.
        return new ShortcutInfo.Builder(context, "android-auto");
    }

    public static void noop() { }

    public static void addShortcuts(ShortcutManager shortcuts, List<ShortcutInfo> serial) {
        // Dynamic shortcuts with an id already present are updated rather than duplicated.
        shortcuts.addDynamicShortcuts(serial);
    }
}
