package wearable;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import parcel.ParcelWriter;

/**
 * Stand-in for the Wearable service on the phone (a host, bound under
 * "com.google.android.gms.wearable.BIND"). It answers the app's channel requests, each with a
 * callback binder first and the channel token last: 34 opens the channel's input stream and 35 its
 * output stream, each as a pipe whose other end stands for the watch; 32 closes the channel. The
 * answer goes to the callback as a status object (id 2: the code) or, for a stream, a file object
 * (id 2: the code, 3: the descriptor).
 */
public final class WearableHost extends Binder {
    public static final String DESCRIPTOR = "com.google.android.gms.wearable.internal.IWearableService";

    private final Map<String, ParcelFileDescriptor> watchEnds = new ConcurrentHashMap<>();
    /** The tokens of the channels the app closed. */
    public final List<String> closed = new CopyOnWriteArrayList<>();

    /** The watch's end of a channel's stream: it writes into the app's input, reads the app's output. */
    public ParcelFileDescriptor watchEnd(String token, boolean appInput) {
        return watchEnds.get(token + (appInput ? ":in" : ":out"));
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 32 && code != 34 && code != 35)
            return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        IBinder callback = data.readStrongBinder();
        Parcel answer = Parcel.obtain();
        int start = ParcelWriter.beginObject(answer, 20293);
        ParcelWriter.writeHeader(answer, 2, 4);
        answer.writeInt(0);
        if (code == 32) {
            closed.add(data.readString());
        } else {
            data.readStrongBinder();
            String token = data.readString();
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
