/*
 * Runs a widget press on its own thread. It wraps the broadcast's pending result in a
 * FinishOnceRunnable and calls LtWidget.pressButton. Any throwable is logged, and finish runs
 * again in finally, so the broadcast is completed even when pressButton throws or returns early.
 */
package app.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

public final class WidgetPressTask implements Runnable {

    public final BroadcastReceiver.PendingResult result;
    public final Context context;
    public final int widgetId;
    public final int buttonIndex;
    public final boolean multi;

    public WidgetPressTask(LtWidget widget, BroadcastReceiver.PendingResult result, Context context, int widgetId, int buttonIndex, boolean multi) {
        this.result = result;
        this.context = context;
        this.widgetId = widgetId;
        this.buttonIndex = buttonIndex;
        this.multi = multi;
    }

    @Override
    public final void run() {
        FinishOnceRunnable finish = new FinishOnceRunnable(result);
        try {
            LtWidget.pressButton(context, widgetId, buttonIndex, multi, finish);
        } catch (Throwable t) {
            Log.w("shi3a-car", "widget: " + t);
        } finally {
            finish.run();
        }
    }

}
