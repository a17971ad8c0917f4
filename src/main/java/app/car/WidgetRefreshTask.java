/*
 * Self-rescheduling task on CarInit.workerHandler that refreshes widget states every 15 seconds.
 * Each run checks that the application is set and refCount is positive; if either fails, it stops
 * without posting again. A refresh happens only when at least one widget of either provider exists
 * and LtCar is ready.
 */
package app.car;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.util.Log;

/** Refreshes widget states every 15 seconds while widgets exist. */
public final class WidgetRefreshTask implements Runnable {
    public final int mode;

    public WidgetRefreshTask() {
        mode = 0;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Application application = CarInit.application;
                if (application != null && CarInit.refCount > 0) {
                    try {
                        AppWidgetManager widgets = AppWidgetManager.getInstance(application);
                        // Counts are summed across both widget providers, so one widget of either
                        // kind is enough.
                        if (widgets.getAppWidgetIds(new ComponentName(application, LtWidget.class)).length
                                + widgets.getAppWidgetIds(new ComponentName(application, LtWidgetMulti.class)).length > 0
                                && LtCar.state().isReady()) {
                            // acquire and release bracket the update, with release in finally so
                            // it runs even when updateStates throws.
                            LtCar.acquire(application);
                            try {
                                LtWidget.updateStates(application);
                            } finally {
                                LtCar.release(application);
                            }
                        }
                    } catch (Throwable error) {
                        Log.w("shi3a-car", "widget states: " + error);
                    }
                    // The reschedule comes after the catch, so a failed refresh still schedules
                    // the next one.
                    CarInit.workerHandler.postDelayed(this, 15_000L);
                }
                break;
            default:
                throw null;
        }
    }
}
