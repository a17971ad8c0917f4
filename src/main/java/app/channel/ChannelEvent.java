package app.channel;

/** A channel event: the channel, its status, and the offset and length it concerns. */
public final class ChannelEvent {
    public static final android.os.Parcelable.Creator<ChannelEvent> CREATOR = new TypedParcelCreator(1);
    public ChannelInfo channel;
    public int status;
    public int offset;
    public int length;
}
