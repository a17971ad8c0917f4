package app.channel;

/** A device's id and whether it is connected. */
public final class ConnectedResponse {
    public int id;
    public boolean isConnected;
}
