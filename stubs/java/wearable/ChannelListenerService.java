package wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import model.Channel;

/** Stand-in for the Wearable listener service: the Wearable service on the phone tells it of channel events. */
public abstract class ChannelListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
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
