/*
 * Wraps building and adding dynamic launcher shortcuts for ShortcutPublisher.
 */
package app.car;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.List;

/** Thin wrappers around the shortcut API. */
public abstract class ShortcutHelper {
    public static ShortcutInfo.Builder createShortcutBuilder(Context context) {
        // Fixed id, which ShortcutPublisher checks to detect an already published shortcut.
        return new ShortcutInfo.Builder(context, "android-auto");
    }

    public static void reset() {
    }

    public static void addShortcuts(ShortcutManager manager, List<ShortcutInfo> shortcuts) {
        manager.addDynamicShortcuts(shortcuts);
    }
}
