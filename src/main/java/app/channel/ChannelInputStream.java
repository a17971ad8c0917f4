/*
 * Wraps a ParcelFileDescriptor auto-close input stream and forwards every InputStream call to it
 * unchanged. The exception is the three read methods, which turn end of stream into an
 * UnexpectedCloseException while channelStatus is non-null. Whether -1 counts as an error
 * therefore depends only on that field at the moment the read returns.
 */
package app.channel;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

import parcel.UnexpectedCloseException;

public final class ChannelInputStream extends InputStream {
    public final ParcelFileDescriptor.AutoCloseInputStream stream;
    /**
     * Volatile, so a value set or cleared on another thread is seen by the next read. A non-null
     * value makes -1 an error.
     */
    public volatile StreamSelector channelStatus;

    public ChannelInputStream(ParcelFileDescriptor.AutoCloseInputStream stream) {
        this.stream = stream;
    }

    @Override
    public final int available() throws IOException {
        return this.stream.available();
    }

    @Override
    public final void close() throws IOException {
        this.stream.close();
    }

    @Override
    public final void mark(int readLimit) {
        this.stream.mark(readLimit);
    }

    @Override
    public final boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public final int read() throws IOException {
        int read = this.stream.read();
        // Only -1 is checked, so a short read of fewer bytes passes through even while
        // channelStatus is set.
        if (read == -1 && this.channelStatus != null) {
            throw new UnexpectedCloseException("Channel closed unexpectedly before stream was finished");
        }
        return read;
    }

    @Override
    public final void reset() throws IOException {
        this.stream.reset();
    }

    @Override
    public final long skip(long count) throws IOException {
        return this.stream.skip(count);
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        int read = this.stream.read(buffer);
        if (read == -1 && this.channelStatus != null) {
            throw new UnexpectedCloseException("Channel closed unexpectedly before stream was finished");
        }
        return read;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // A call with length 0 returns 0, not -1, so it never triggers the exception.
        int read = this.stream.read(buffer, offset, length);
        if (read == -1 && this.channelStatus != null) {
            throw new UnexpectedCloseException("Channel closed unexpectedly before stream was finished");
        }
        return read;
    }
}
