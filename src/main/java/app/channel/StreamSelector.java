package app.channel;

import client.Result;
import common.ResultConverter;

/** Picks the stream out of a read result (kind 0) or a write result (other kinds). */
public final class StreamSelector implements ResultConverter {
    public final int kind;
    /**
     * Shared instances: inputSelector reads StreamResult, outputSelector reads WriteResult.
     */
    public static final StreamSelector inputSelector = new StreamSelector(0);
    public static final StreamSelector outputSelector = new StreamSelector(1);

    public StreamSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public Object convert(Result result) {
        switch (this.kind) {
            case 0:
                return ((StreamResult) result).stream;
            default:
                return ((WriteResult) result).stream;
        }
    }
}
