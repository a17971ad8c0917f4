package app.channel;

/** A device's id, whether it is connected and whether it is powered. */
public final class PowerResponse {
    public int id;
    public boolean isConnected;
    public boolean isPowered;
}
