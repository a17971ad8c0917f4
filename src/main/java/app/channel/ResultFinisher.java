package app.channel;

/** A connection's id and configuration. */
public final class ResultFinisher {
    public int id;
    public com.google.android.gms.wearable.ConnectionConfiguration config;
}
