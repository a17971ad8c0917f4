package app.channel;

/** A connection's id and whether it is acquired. */
public final class ConnectionState {
    public int id;
    public boolean acquired;
}
