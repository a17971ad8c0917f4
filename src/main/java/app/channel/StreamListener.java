package app.channel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** The listener binder a channel stream request hands to the Wearable service. */
public final class StreamListener extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
