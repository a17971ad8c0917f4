package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import client.ApiConnection;
import client.Result;
import client.ServiceClient;

/** Stand-in for a Play services call that is executed against a service client and completes once with a result. */
public abstract class BasePendingResult {
    public final ApiConnection connection;
    private Result result;
    private final List<Consumer<Result>> callbacks = new ArrayList<>();

    protected BasePendingResult(ApiConnection connection) {
        this.connection = connection;
    }

    /** Makes the call. */
    public abstract void execute(ServiceClient client) throws RemoteException;

    /** The result a failed call gives. */
    public abstract Result createFailedResult(Status status);

    /** Completes the call with its result; later results are ignored. */
    public final void setResult(Result result) {
        List<Consumer<Result>> waiting;
        synchronized (this) {
            if (this.result != null)
                return;
            this.result = result;
            waiting = new ArrayList<>(callbacks);
        }
        for (Consumer<Result> c : waiting)
            c.accept(result);
    }

    /** Runs the callback with the result once there is one. */
    public final void addCallback(Consumer<Result> callback) {
        Result done;
        synchronized (this) {
            done = result;
            if (done == null)
                callbacks.add(callback);
        }
        if (done != null)
            callback.accept(done);
    }
}
