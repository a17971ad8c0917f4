package wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.channel.ChannelEvent;
import model.Channel;

/**
 * Stand-in for the Wearable listener service: the Wearable service on the phone binds it and tells
 * it of channel events (transaction {@link #CHANNEL_EVENT}: 1, then a {@link ChannelEvent} whose
 * status is the event, 1 opened, 2 closed, 3 input closed, 4 output closed, with the close reason
 * as its offset and the app's error code as its length). Each event is handed to the service's
 * method on the service's own worker thread.
 */
public abstract class ChannelListenerService extends Service {
    public static final String DESCRIPTOR = "com.google.android.gms.wearable.internal.IWearableListener";
    public static final int CHANNEL_EVENT = 1;
    private HandlerThread worker;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new HandlerThread("WearableListenerService");
        worker.start();
        handler = new Handler(worker.getLooper());
    }

    @Override
    public void onDestroy() {
        worker.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code != CHANNEL_EVENT)
                    return super.onTransact(code, data, reply, flags);
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    ChannelEvent event = ChannelEvent.CREATOR.createFromParcel(data);
                    handler.post(() -> dispatch(event));
                }
                return true;
            }
        };
    }

    private void dispatch(ChannelEvent event) {
        switch (event.status) {
            case 1: onChannelOpened(event.channel); break;
            case 2: onChannelClosed(event.channel, event.offset, event.length); break;
            case 3: onInputClosed(event.channel, event.offset, event.length); break;
            case 4: onOutputClosed(event.channel, event.offset, event.length); break;
        }
    }

    public void onChannelOpened(Channel channel) {
    }

    public void onChannelClosed(Channel channel, int closeReason, int appErrorCode) {
    }

    public void onInputClosed(Channel channel, int closeReason, int appErrorCode) {
    }

    public void onOutputClosed(Channel channel, int closeReason, int appErrorCode) {
    }
}
