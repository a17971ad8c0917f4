/*
 * Receives wearable channel events and passes them to Watch, with the service itself as the
 * context. An opened channel goes to onChannelIsOpened. A close of the channel, its input or its
 * output all go to onChannelIsClosed, and the close reason and error code are dropped. The first
 * close clears Watch's channel, so later closes for it return false.
 */
package app.shell;

import android.util.Log;

import wearable.ChannelListenerService;
import model.Channel;

@androidx.annotation.Keep public class WatchService  extends ChannelListenerService
{
    @Override
    public void onCreate()
    {
        Log.i("shi3a", "WatchService onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        Log.i("shi3a", "WatchService onDestroy");
        super.onDestroy();
    }

    @Override
    public void onChannelOpened(Channel channel)
    {
        Watch.onChannelIsOpened(this, channel);
    }

    @Override
    public void onChannelClosed(Channel channel, int closeReason, int appErrorCode)
    {
        Watch.onChannelIsClosed(this, channel);
    }

    @Override
    public void onInputClosed(Channel channel, int closeReason, int appErrorCode)
    {
        Watch.onChannelIsClosed(this, channel);
    }

    @Override
    public void onOutputClosed(Channel channel, int closeReason, int appErrorCode)
    {
        Watch.onChannelIsClosed(this, channel);
    }
}
