package app.car;

import android.content.BroadcastReceiver;

/** Gets multiple callers to share one runnable so the result is finished once. */
public final class FinishOnceRunnable implements Runnable {
    public boolean finished;
    public final BroadcastReceiver.PendingResult result;

    public FinishOnceRunnable(BroadcastReceiver.PendingResult result) {
        this.result = result;
    }

    /**
     * Synchronized so two racing callers cannot both see finished as false and finish the result
     * twice.
     */
    @Override
    public synchronized void run() {
        if (!finished) {
            finished = true;
            result.finish();
        }
    }
}
