package app.shell;

import android.content.Context;
import android.util.Log;

import api.ApiSettings;
import app.channel.ApiClient;
import app.channel.ChannelInfo;
import app.channel.ChannelPendingResult;
import app.channel.StreamSelector;
import util.ApiUtil;
import wearable.WatchChannel;
import wearable.WearableApis;

import java.io.OutputStream;

@androidx.annotation.Keep public class Watch
{
    static WatchChannel mChannel = null;
    static ReadThread   mReadThread = null;
    static OutputStream mOS = null;

    public static  native void    onConnected(boolean isConnected);
    public static  native void       onMessage(byte[] m);

    public static void watchSend(final byte[] msg)
    {
        try {
            if(mOS!=null)
                mOS.write(msg);
        }
        catch(Exception e )
        {
            Log.e("shi3a", "mOS.write() failed: " + e);
        }
    }

    public static boolean onChannelIsClosed(Context ctx, WatchChannel channel)
    {
        if( mChannel==null || ( channel!=null && ((ChannelInfo) mChannel).id.hashCode() != ((ChannelInfo) channel).id.hashCode() ))
            return false;
        if(mOS!=null && mReadThread!=null )
            onConnected(false);

        // Request closing of the channel; the result is not awaited.
        ApiClient client = new ApiClient(ctx, WearableApis.api, ApiSettings.DEFAULT);
        ApiUtil.checkNotNull(mChannel, "channel must not be null");
        ChannelPendingResult closeCall = new ChannelPendingResult((ChannelInfo) mChannel, client.callbacks, 0);
        client.callbacks.enqueue(closeCall);
        ApiUtil.toTask(closeCall, new androidx.car.app.messaging.model.f_2(11));

        mChannel    = null;
        mReadThread = null;
        try
        {
            if(mOS!=null )
                mOS.close();
        }
        catch(Exception e )
        {
            Log.e("shi3a", "mIS.close() failed: " + e);
        }
        mOS = null;

        CThreadStack  stack = new CThreadStack();
        shi3aCtx.releaseCtx( stack.handle, ctx );
        stack.destroy();

        return true;
    }

    public static void onChannelIsOpened(Context ctx, WatchChannel channel)
    {
        CThreadStack  stack = new CThreadStack();
        shi3aCtx.retainCtx( stack.handle, ctx );
        stack.destroy();

        if(mChannel!=null)
        {
            if(((ChannelInfo) mChannel).id.hashCode() == ((ChannelInfo) channel).id.hashCode() )
                return;
            onChannelIsClosed(ctx, mChannel);
        }

        ApiClient client = new ApiClient(ctx, WearableApis.api, ApiSettings.DEFAULT);

        mChannel = channel;
        ApiUtil.checkNotNull(channel, "channel must not be null");
        // Open the input and the output stream of the channel.
        ChannelPendingResult inCh = new ChannelPendingResult((ChannelInfo) channel, client.callbacks, 1);
        client.callbacks.enqueue(inCh);
        ApiUtil.toTask(inCh, StreamSelector.inputSelector).addOnSuccessListener(new StreamTaskListener(0)).addOnFailureListener(new StreamTaskListener(2));
        ChannelPendingResult outCh = new ChannelPendingResult((ChannelInfo) channel, client.callbacks, 2);
        client.callbacks.enqueue(outCh);
        ApiUtil.toTask(outCh, StreamSelector.outputSelector).addOnSuccessListener(new StreamTaskListener(1)).addOnFailureListener(new StreamTaskListener(3));
    }
}
