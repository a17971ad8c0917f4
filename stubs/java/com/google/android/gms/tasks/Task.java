package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a Play services task: completes once; its listeners run on the main thread. */
public final class Task {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener> onSuccess = new ArrayList<>();
    private final List<OnFailureListener> onFailure = new ArrayList<>();
    private boolean done;
    private Object result;
    private Exception error;

    public synchronized Task addOnSuccessListener(OnSuccessListener listener) {
        if (!done)
            onSuccess.add(listener);
        else if (error == null)
            main.post(() -> listener.onSuccess(result));
        return this;
    }

    public synchronized Task addOnFailureListener(OnFailureListener listener) {
        if (!done)
            onFailure.add(listener);
        else if (error != null)
            main.post(() -> listener.onFailure(error));
        return this;
    }

    public synchronized void setResult(Object value) {
        // A second completion is ignored here, while the library's TaskCompletionSource.setResult
        // throws.
        if (done)
            return;
        done = true;
        result = value;
        for (OnSuccessListener l : onSuccess)
            main.post(() -> l.onSuccess(value));
    }

    public synchronized void setException(Exception e) {
        // This is also ignored here, while the library's setException throws.
        if (done)
            return;
        done = true;
        error = e;
        for (OnFailureListener l : onFailure)
            main.post(() -> l.onFailure(e));
    }
}
