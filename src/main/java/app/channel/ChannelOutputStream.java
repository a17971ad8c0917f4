/*
 * Wraps a descriptor-backed output stream as a plain OutputStream: each write, flush and close
 * passes straight to the wrapped stream.
 */
package app.channel;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.OutputStream;

/** The output stream of a channel. */
public final class ChannelOutputStream extends OutputStream {
    public final ParcelFileDescriptor.AutoCloseOutputStream stream;

    public ChannelOutputStream(ParcelFileDescriptor.AutoCloseOutputStream stream) {
        this.stream = stream;
    }

    @Override
    public void write(int b) throws IOException {
        stream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        stream.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    @Override
    public void close() throws IOException {
        // Closing the auto-close stream also closes the file descriptor behind it, so nothing can
        // be written after this.
        stream.close();
    }
}
