package client;

import android.os.IInterface;

/** Stand-in for a client of a bound Play services service. */
public interface ServiceClient {
    IInterface getService();
}
