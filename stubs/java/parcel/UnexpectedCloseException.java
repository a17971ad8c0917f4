package parcel;

import java.io.IOException;

/** Stand-in for the error a channel stream gives when the channel drops before the stream ends. */
public final class UnexpectedCloseException extends IOException {
    public UnexpectedCloseException(String message) {
        super(message);
    }
}
