package f1;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a Play services task: completes once; its listeners run on the main thread. */
public final class Task {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<b_2> onSuccess = new ArrayList<>();
    private final List<a_2> onFailure = new ArrayList<>();
    private boolean done;
    private Object result;
    private Exception error;

    public synchronized Task addOnSuccessListener(b_2 listener) {
        if (!done)
            onSuccess.add(listener);
        else if (error == null)
            main.post(() -> listener.e(result));
        return this;
    }

    public synchronized Task addOnFailureListener(a_2 listener) {
        if (!done)
            onFailure.add(listener);
        else if (error != null)
            main.post(() -> listener.i(error));
        return this;
    }

    public synchronized void setResult(Object value) {
        if (done)
            return;
        done = true;
        result = value;
        for (b_2 l : onSuccess)
            main.post(() -> l.e(value));
    }

    public synchronized void setException(Exception e) {
        if (done)
            return;
        done = true;
        error = e;
        for (a_2 l : onFailure)
            main.post(() -> l.i(e));
    }
}
