package app.channel;

/** A request of a client for the connected nodes. */
public final class PollRequest {
    public final int clientId;
    public final ConnectedNodes nodes;

    public PollRequest(int clientId, ConnectedNodes nodes) {
        this.clientId = clientId;
        this.nodes = nodes;
    }
}
