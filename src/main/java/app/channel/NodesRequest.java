package app.channel;

/** A request of a client for the connected nodes. */
public final class NodesRequest {
    public final int clientId;
    public final ConnectedNodes nodes;

    public NodesRequest(int clientId, ConnectedNodes nodes) {
        this.clientId = clientId;
        this.nodes = nodes;
    }
}
