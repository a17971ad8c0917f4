/*
 * Wraps a broadcast's pending result so finish runs at most once, even if several threads call
 * run.
 */
package shi3a.car;

import android.content.BroadcastReceiver;

public final class FinishOnceRunnable implements Runnable {
    public final BroadcastReceiver.PendingResult pendingResult;
    public boolean done;

    public FinishOnceRunnable(BroadcastReceiver.PendingResult pendingResult) {
        this.pendingResult = pendingResult;
    }

    @Override
    public final synchronized void run() {
        if (done) return;
        done = true;
        pendingResult.finish();
    }
}
