package client;

import com.google.android.gms.common.api.Status;

/** Stand-in for a Play services call's result. */
public interface Result {
    Status getStatus();
}
