package app.channel;

import android.os.IBinder;

import client.ServiceClient;
import wearable.WearableHost;

/** The client of the Wearable service: calls on it go through the service proxy. */
public final class ChannelServiceClient implements ServiceClient {
    private final ServiceProxy proxy;

    public ChannelServiceClient(IBinder service) {
        proxy = new ServiceProxy(service, WearableHost.DESCRIPTOR);
    }

    @Override
    public ServiceProxy getService() {
        return proxy;
    }
}
