package app.channel;

/** A response with a status and the connected nodes. */
public final class NodesResponse {
    public final int status;
    public final java.util.ArrayList nodes;

    public NodesResponse(int status, java.util.ArrayList nodes) {
        this.status = status;
        this.nodes = nodes;
    }
}
