/*
 * Pairs a Status with an output stream and closes that stream when released. The stream is null in
 * the failed results that ChannelPendingResult builds.
 */
package app.channel;

import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.OutputStream;

import client.Releasable;
import client.Result;

public final class WriteResult implements Releasable, Result {
    public final Status status;
    public final OutputStream stream;

    public WriteResult(Status status, ChannelOutputStream channelOutputStream) {
        this.status = status;
        this.stream = channelOutputStream;
    }

    @Override
    public final void release() {
        // release does nothing when there is no stream, and it swallows IOException from close so
        // a failing close does not reach the caller.
        OutputStream outputStream = this.stream;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
