/*
 * Pairs a Status with an input stream and closes that stream when released. The stream is null in
 * the failed results that ChannelPendingResult builds.
 */
package app.channel;

import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;

import client.Releasable;
import client.Result;

public final class StreamResult implements Releasable, Result {
    public final Status status;
    public final InputStream stream;

    public StreamResult(Status status, ChannelInputStream channelInputStream) {
        this.status = status;
        this.stream = channelInputStream;
    }

    @Override
    public final void release() {
        // release does nothing when there is no stream, and it swallows IOException from close so
        // a failing close does not reach the caller.
        InputStream inputStream = this.stream;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
