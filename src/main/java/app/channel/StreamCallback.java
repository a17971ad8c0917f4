/*
 * Binder callback that turns the Wearable service's reply parcel into a status and an optional
 * stream, then sets that as the pending call's result.
 */
package app.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.Status;

/**
 * Receives the stream the Wearable service answers a stream request with and completes the call:
 * kind 0 with a read result, any other kind with a write result.
 */
public final class StreamCallback extends Binder implements IInterface {
    public final ChannelPendingResult call;
    public final StreamListener listener;
    public final int kind;

    public StreamCallback(ChannelPendingResult call, StreamListener listener, int kind) {
        this.call = call;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Each transaction code is handled the same way: the data is read as a FileParcelable
        // whatever code arrives.
        FileParcelable answer = FileParcelable.CREATOR.createFromParcel(data);
        Status status = new Status(answer.code);
        ParcelFileDescriptor fd = answer.descriptor;
        if (kind == 0) {
            // A null descriptor gives a null stream while the status is still set. A caller
            // therefore has to check the status before reading.
            ChannelInputStream in = fd == null ? null : new ChannelInputStream(new ParcelFileDescriptor.AutoCloseInputStream(fd));
            call.setResult(new StreamResult(status, in));
        } else {
            // The write side follows the same rule: there is no output stream when the descriptor
            // is null.
            call.setResult(new WriteResult(status, fd == null ? null : new ChannelOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(fd))));
        }
        // Returning true tells the binder that the transaction was handled.
        return true;
    }
}
