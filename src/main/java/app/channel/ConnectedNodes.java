/*
 * Pairs a node id with a raw list of nodes; its CREATOR is a TypedParcelCreator built with type 0,
 * where ChannelEvent uses 1 and DataItemData 7.
 */
package app.channel;

/** The nodes connected under one node id. */
public final class ConnectedNodes {
    public static final android.os.Parcelable.Creator<ConnectedNodes> CREATOR = new TypedParcelCreator(0);
    public final String nodeId;
    public final java.util.ArrayList nodes;

    public ConnectedNodes(String nodeId, java.util.ArrayList nodes) {
        this.nodeId = nodeId;
        this.nodes = nodes;
    }
}
