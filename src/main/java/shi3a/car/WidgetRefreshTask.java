/*
 * Self-rescheduling task on the worker handler that updates widget states every cycle. It does so
 * only while widgets of either class are placed and the car state is active. It stops for good
 * once the application is gone or the call count is not positive.
 */
package shi3a.car;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.util.Log;

/** Periodically refreshes the home-screen widget states while widgets are placed. */
public final class WidgetRefreshTask implements Runnable {
    public WidgetRefreshTask() {}

    @Override
    public final void run() {
        Application application = CarInit.application;
        // Returning here skips the repost below, so the loop ends until something posts this task
        // again.
        if (application == null || CarInit.callCount <= 0) return;
        try {
            AppWidgetManager widgets = AppWidgetManager.getInstance(application);
            // Both widget classes are counted; e.g. 0 single and 2 multi widgets still refresh.
            if (widgets.getAppWidgetIds(new ComponentName(application, LtWidget.class)).length
                    + widgets.getAppWidgetIds(new ComponentName(application, LtWidgetMulti.class)).length > 0
                    && LtCar.state().isActive()) {
                // Acquire and release are paired in finally so a failed update still releases.
                LtCar.acquire(application);
                try {
                    LtWidget.updateStatuses(application);
                } finally {
                    LtCar.release(application);
                }
            }
        } catch (Throwable t) {
            // Errors are logged and the loop goes on.
            Log.w("shi3a-car", "widget states: " + t);
        }
        // Runs again every 15 seconds.
        CarInit.workerHandler.postDelayed(this, 15000L);
    }
}
