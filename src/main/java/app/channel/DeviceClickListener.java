package app.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * The listener of a channel stream: when the Wearable service tells it the channel dropped, the
 * input stream's end counts as an unexpected close.
 */
public final class DeviceClickListener extends Binder implements IInterface {
    public volatile ChannelInputStream input;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        ChannelInputStream in = input;
        if (in != null)
            in.channelStatus = StreamSelector.inputSelector;
        return true;
    }
}
