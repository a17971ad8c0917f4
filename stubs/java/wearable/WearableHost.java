package wearable;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.channel.ChannelInfo;
import parcel.ParcelWriter;

/**
 * Stand-in for the Wearable service on the phone (a host, bound under
 * "com.google.android.gms.wearable.BIND"). The watch opens and closes channels through it: it binds
 * the app's listener service found through its CHANNEL_EVENT intent (wear://node/path) and tells it
 * of each event. It answers the app's channel requests, each with a callback binder first and the
 * channel token last: 34 opens the channel's input stream and 35 its output stream, each as a pipe
 * whose other end stands for the watch; 32 closes the channel. The answer goes to the callback as a
 * status object (id 2: the code) or, for a stream, a file object (id 2: the code, 3: the
 * descriptor); a token of no open channel gets the failure code 13 and no descriptor.
 */
public final class WearableHost extends Binder {
    public static final String DESCRIPTOR = "com.google.android.gms.wearable.internal.IWearableService";

    public static final String CHANNEL_EVENT = "com.google.android.gms.wearable.CHANNEL_EVENT";
    private final Map<String, ParcelFileDescriptor> watchEnds = new ConcurrentHashMap<>();
    /** The tokens of the open channels. */
    private final Set<String> open = ConcurrentHashMap.newKeySet();
    private IBinder listener;
    private int channels;
    /** The tokens of the channels the app closed. */
    public final List<String> closed = new CopyOnWriteArrayList<>();

    /** The watch's end of a channel's stream: it writes into the app's input, reads the app's output. */
    public ParcelFileDescriptor watchEnd(String token, boolean appInput) {
        return watchEnds.get(token + (appInput ? ":in" : ":out"));
    }

    /** The watch opens a channel to the app: binds the app's listener service and tells it so. */
    public ChannelInfo openChannel(Context app, String nodeId, String path) {
        ChannelInfo channel = new ChannelInfo("channel-" + ++channels, nodeId, path);
        open.add(channel.token);
        Intent intent = new Intent(CHANNEL_EVENT, Uri.parse("wear://" + nodeId + path)).setPackage(app.getPackageName());
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                listener = service;
                send(channel, 1, 0, 0);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                listener = null;
            }
        }, Context.BIND_AUTO_CREATE);
        return channel;
    }

    /** The watch closes the channel (2), or its input (3) or output (4), with a reason and an app error code. */
    public void closeChannel(ChannelInfo channel, int event, int closeReason, int appErrorCode) {
        if (event == 2)
            open.remove(channel.token);
        send(channel, event, closeReason, appErrorCode);
    }

    private void send(ChannelInfo channel, int event, int closeReason, int appErrorCode) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(ChannelListenerService.DESCRIPTOR);
            data.writeInt(1);
            int start = ParcelWriter.beginObject(data, 20293);
            ParcelWriter.writeParcelable(data, 2, channel, 0);
            for (int[] field : new int[][]{{3, event}, {4, closeReason}, {5, appErrorCode}}) {
                ParcelWriter.writeHeader(data, field[0], 4);
                data.writeInt(field[1]);
            }
            ParcelWriter.finishObject(data, start);
            listener.transact(ChannelListenerService.CHANNEL_EVENT, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 32 && code != 34 && code != 35)
            return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        IBinder callback = data.readStrongBinder();
        if (code != 32)
            data.readStrongBinder();
        String token = data.readString();
        boolean known = open.contains(token);
        Parcel answer = Parcel.obtain();
        int start = ParcelWriter.beginObject(answer, 20293);
        ParcelWriter.writeHeader(answer, 2, 4);
        answer.writeInt(known ? 0 : 13);
        if (code == 32 && known) {
            open.remove(token);
            closed.add(token);
        } else if (known) {
            ParcelFileDescriptor[] pipe;
            try {
                pipe = ParcelFileDescriptor.createPipe();
            } catch (IOException e) {
                throw new RemoteException(e.toString());
            }
            boolean input = code == 34;
            watchEnds.put(token + (input ? ":in" : ":out"), input ? pipe[1] : pipe[0]);
            ParcelWriter.writeParcelable(answer, 3, input ? pipe[0] : pipe[1], 1);
        }
        ParcelWriter.finishObject(answer, start);
        answer.setDataPosition(0);
        try {
            callback.transact(IBinder.FIRST_CALL_TRANSACTION, answer, null, IBinder.FLAG_ONEWAY);
        } finally {
            answer.recycle();
        }
        reply.writeNoException();
        return true;
    }
}
