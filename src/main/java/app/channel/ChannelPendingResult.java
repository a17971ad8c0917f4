/*
 * Carries one remote channel call for a ChannelInfo and delivers its outcome as a pending result.
 * The constructor checks the connection and the shared Apis.API before any call is made. execute
 * writes a callback binder, then a StreamListener binder for kinds other than 0, then the channel
 * token into a Parcel, and sends it with transaction code 32, 34 or 35 chosen by kind. On failure,
 * createFailedResult shapes the Status to match the kind: the bare Status, or a StreamResult or
 * WriteResult with no stream.
 */
package app.channel;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import api.Api;
import client.ApiConnection;
import client.Result;
import client.ServiceClient;
import common.Checks;
import model.Apis;
import parcel.ParcelHelper;

/** Pending result for the channel calls; {@code kind} selects which call is made. */
public final class ChannelPendingResult extends BasePendingResult {
    /**
     * Only 0 and 1 are matched exactly. Any other value, including negatives, takes the default
     * branch in both execute and createFailedResult.
     */
    public final int kind;
    public final ChannelInfo channel;

    /**
     * @param channel the channel this result is associated with.
     */
    public ChannelPendingResult(ChannelInfo channel, ApiConnection client, int kind) {
        super(client);

        this.kind = kind;
        this.channel = channel;

        Checks.notNull(client, "GoogleApiClient must not be null");
        Api api = Apis.API;
        Checks.notNull(api, "Api must not be null");
        if (api.clientKey == null) {
            throw new IllegalStateException("This API was constructed with null client keys. This should not be possible.");
        }
    }

    public final void execute(ServiceClient apiClient) throws RemoteException {
        ChannelServiceClient client = (ChannelServiceClient) apiClient;
        switch (this.kind) {
            case 0:
                ServiceProxy proxy = client.getService();
                StatusCallback callback = new StatusCallback(this);
                Parcel data = proxy.obtainData();
                ParcelHelper.writeBinder(data, callback);
                data.writeString(this.channel.token);
                proxy.transact(data, 32);
                return;
            case 1:
                StreamListener streamListener = new StreamListener();
                ServiceProxy proxy2 = client.getService();
                StreamCallback callback2 = new StreamCallback(this, streamListener, 0);
                Parcel data2 = proxy2.obtainData();
                ParcelHelper.writeBinder(data2, callback2);
                ParcelHelper.writeBinder(data2, streamListener);
                data2.writeString(this.channel.token);
                proxy2.transact(data2, 34);
                return;
            default:
                // The data is written in a fixed order: callback binder, then listener binder,
                // then token. Reordering these writes changes the layout the transaction carries.
                StreamListener streamListener2 = new StreamListener();
                ServiceProxy proxy3 = client.getService();
                StreamCallback callback3 = new StreamCallback(this, streamListener2, 1);
                Parcel data3 = proxy3.obtainData();
                ParcelHelper.writeBinder(data3, callback3);
                ParcelHelper.writeBinder(data3, streamListener2);
                data3.writeString(this.channel.token);
                proxy3.transact(data3, 35);
        }
    }

    @Override
    public final Result createFailedResult(Status status) {
        switch (this.kind) {
            case 0:
                return status;
            case 1:
                return new StreamResult(status, null);
            default:
                return new WriteResult(status, null);
        }
    }

    public final void fail(Status status) {
        // Only a positive status code counts as a failure. For example, code 8 completes the
        // result through createFailedResult, while code 0 or a negative code throws
        // IllegalArgumentException and sets no result.
        if (status.getStatusCode() > 0) {
            setResult(createFailedResult(status));
            return;
        }
        throw new IllegalArgumentException("Failed result must not be success");
    }
}
