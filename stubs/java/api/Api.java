package api;

import android.os.IBinder;

import client.ServiceClient;

/** Stand-in for a Play services API: its name, client key, the service that serves it, and how a client talks to it. */
public final class Api {
    public interface ClientFactory {
        ServiceClient create(IBinder service);
    }

    public final String name;
    public final Object clientKey;
    /** The intent action and package under which the service is bound. */
    public final String bindAction;
    public final String bindPackage;
    public final ClientFactory factory;

    public Api(String name, Object clientKey, String bindAction, String bindPackage, ClientFactory factory) {
        this.name = name;
        this.clientKey = clientKey;
        this.bindAction = bindAction;
        this.bindPackage = bindPackage;
        this.factory = factory;
    }
}
