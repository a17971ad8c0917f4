package app.channel;

import android.os.IBinder;

import parcel.BinderProxy;

/**
 * Binder proxy to the remote service.
 */
public final class ServiceProxy extends BinderProxy {
    /**
     * The descriptor is passed on to the base proxy with the binder.
     */
    public ServiceProxy(IBinder binder, String descriptor) {
        super(binder, descriptor);
    }
}
