package app.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

/** Receives the status the Wearable service answers a close request with, and completes the call. */
public final class StatusCallback extends Binder implements IInterface {
    public final ChannelPendingResult call;

    public StatusCallback(ChannelPendingResult call) {
        this.call = call;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        call.setResult(call.createFailedResult(new Status(StatusCode.CREATOR.createFromParcel(data).code)));
        return true;
    }
}
