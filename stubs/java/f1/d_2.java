package f1;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Stand-in for the shrunk executor that posts each task to a Handler. */
public final class d_2 implements Executor {
    public final int kind;
    public final Handler handler;

    public d_2(int kind, Handler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }
}
