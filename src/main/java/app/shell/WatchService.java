package app.shell;

import android.util.Log;

import wearable.ChannelListenerService;
import wearable.WatchChannel;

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
    public void onChannelOpened(WatchChannel channel)
    {
        Watch.onChannelIsOpened(this, channel);
    }

    @Override
    public void onChannelClosed(WatchChannel channel, int a, int b)
    {
        Watch.onChannelIsClosed(this, channel);
    }

    @Override
    public void onInputClosed(WatchChannel channel, int a, int b)
    {
        Watch.onChannelIsClosed(this, channel);
    }

    @Override
    public void onOutputClosed(WatchChannel channel, int a, int b)
    {
        Watch.onChannelIsClosed(this, channel);
    }
}
