/*
 * Runnable that performs one widget press on the thread that runs it, passing a once-only finisher
 * to the press. It always finishes the pending broadcast afterwards, even when the press throws.
 */
package shi3a.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

/** Runs a widget button press off the receiver thread and finishes the pending broadcast once. */
public final class WidgetUpdateRunnable implements Runnable {
    public final Context context;
    public final int widgetId;
    public final int slot;
    public final boolean multi;
    public final BroadcastReceiver.PendingResult pendingResult;

    public WidgetUpdateRunnable(LtWidget widget, BroadcastReceiver.PendingResult pendingResult, Context context, int widgetId, int slot, boolean multi) {
        this.pendingResult = pendingResult;
        this.context = context;
        this.widgetId = widgetId;
        this.slot = slot;
        this.multi = multi;
    }

    @Override
    public final void run() {
        // The same finisher goes to the press and to the finally block; the once-only guard makes
        // the second call do nothing.
        FinishOnceRunnable finish = new FinishOnceRunnable(pendingResult);
        try {
            LtWidget.pressButton(context, widgetId, slot, multi, finish);
        } catch (Throwable t) {
            Log.w("shi3a-car", "widget: " + t);
        } finally {
            // Finishing here ensures the broadcast is always released, even after an exception.
            finish.run();
        }
    }
}
