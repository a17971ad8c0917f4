/*
 * Keeps the single active watch channel in static fields and drives its life cycle.
 * onChannelIsOpened holds the context, closes any earlier channel and requests the channel's input
 * and output streams, whose results go to WatchStreamCallback objects. onChannelIsClosed tells
 * native code of the disconnection, requests closing, clears the fields and releases the context.
 * watchSend writes raw bytes while an output stream is set. Channels are told apart only by the
 * hash code of their token.
 */
package app.shell;

import android.content.Context;
import android.util.Log;

import app.channel.ApiClient;
import app.channel.ChannelInfo;
import app.channel.ChannelPendingResult;
import app.channel.StreamSelector;
import client.Settings;
import model.Apis;
import model.Channel;
import util.ApiUtil;

import java.io.OutputStream;

@androidx.annotation.Keep public class Watch
{
    static Channel mChannel = null;
    static ReadThread   mReadThread = null;
    static OutputStream mOS = null;

    public static  native void    onConnected(boolean isConnected);
    public static  native void       onMessage(byte[] m);

    public static void watchSend(final byte[] msg)
    {
        // Bytes are dropped silently while no output stream is set, and a failed write is only
        // logged.
        try {
            if(mOS!=null)
                mOS.write(msg);
        }
        catch(Exception e )
        {
            Log.e("shi3a", "mOS.write() failed: " + e);
        }
    }

    public static boolean onChannelIsClosed(Context ctx, Channel channel)
    {
        // A null channel means close whatever is current. A channel whose token hash differs from
        // the current one is ignored. With no channel held, or on a mismatch, false is returned
        // and nothing changes.
        if( mChannel==null || ( channel!=null && ((ChannelInfo) mChannel).token.hashCode() != ((ChannelInfo) channel).token.hashCode() ))
            return false;
        // Native code hears of the disconnection only if both the output stream and the read
        // thread had been set.
        if(mOS!=null && mReadThread!=null )
            onConnected(false);

        // Request closing of the channel; the result is not awaited.
        ApiClient client = new ApiClient(ctx, Apis.API, Settings.DEFAULT_SETTINGS);
        ApiUtil.checkNotNull(mChannel, "channel must not be null");
        ChannelPendingResult closeCall = new ChannelPendingResult((ChannelInfo) mChannel, client.callbacks, 0);
        client.callbacks.enqueue(closeCall);
        ApiUtil.toTask(closeCall, result -> null);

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

        // Pairs with the retainCtx in onChannelIsOpened. A temporary native thread stack supplies
        // the handle and is destroyed right after.
        CThreadStack  stack = new CThreadStack();
        shi3aCtx.releaseCtx( stack.handle, ctx );
        stack.destroy();

        return true;
    }

    public static void onChannelIsOpened(Context ctx, Channel channel)
    {
        // A repeated open of the same channel holds nothing more.
        if(mChannel!=null && ((ChannelInfo) mChannel).token.hashCode() == ((ChannelInfo) channel).token.hashCode() )
            return;

        // Retained before the old channel is closed, so the context is kept while one replaces another.
        CThreadStack  stack = new CThreadStack();
        shi3aCtx.retainCtx( stack.handle, ctx );
        stack.destroy();

        // Closing the previous channel releases that channel's hold on the context, leaving the
        // hold just taken for the new channel.
        if(mChannel!=null)
            onChannelIsClosed(ctx, mChannel);

        ApiClient client = new ApiClient(ctx, Apis.API, Settings.DEFAULT_SETTINGS);

        // Set before the streams are requested, so a close event for this channel already matches
        // it.
        mChannel = channel;
        ApiUtil.checkNotNull(channel, "channel must not be null");
        // Open the input and the output stream of the channel.
        ChannelPendingResult inCh = new ChannelPendingResult((ChannelInfo) channel, client.callbacks, 1);
        client.callbacks.enqueue(inCh);
        ApiUtil.toTask(inCh, StreamSelector.inputSelector).addOnSuccessListener(new WatchStreamCallback(0)).addOnFailureListener(new WatchStreamCallback(2));
        ChannelPendingResult outCh = new ChannelPendingResult((ChannelInfo) channel, client.callbacks, 2);
        client.callbacks.enqueue(outCh);
        ApiUtil.toTask(outCh, StreamSelector.outputSelector).addOnSuccessListener(new WatchStreamCallback(1)).addOnFailureListener(new WatchStreamCallback(3));
    }
}
