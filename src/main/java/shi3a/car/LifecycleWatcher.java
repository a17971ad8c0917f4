/*
 * Keeps a count of started activities in CarInit.callCount: each start adds one and each stop
 * takes one away. Only the step from zero to one posts the session task on the worker handler.
 */
package shi3a.car;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Counts the app's started activities; the first one starts the widget state refresh. */
public final class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count. With a count of 0, a start posts the task and
        // makes the count 1; a second start makes it 2 and posts nothing. Removing before posting
        // leaves at most one pending copy.
        if (CarInit.callCount++ == 0) {
            CarInit.workerHandler.removeCallbacks(CarInit.session);
            CarInit.workerHandler.post(CarInit.session);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        CarInit.callCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
