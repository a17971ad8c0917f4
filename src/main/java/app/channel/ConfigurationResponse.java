package app.channel;

/** A connection's id and configuration. */
public final class ConfigurationResponse {
    public int id;
    public com.google.android.gms.wearable.ConnectionConfiguration config;
}
