package app.channel;

/** A client's request concerning a data item. */
public final class ChannelRequest {
    public final int clientId;
    public final DataItemData item;

    public ChannelRequest(int clientId, DataItemData item) {
        this.clientId = clientId;
        this.item = item;
    }
}
