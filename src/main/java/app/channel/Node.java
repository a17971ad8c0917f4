/*
 * Immutable description of a node: its id, display name, hop count and nearby flag. Equality and
 * hashing use the id only, and the Parcel form has four numbered fields.
 */
package app.channel;

import android.os.Parcel;
import android.os.Parcelable;

import model.NodeInfo;
import parcel.AbstractParcelable;
import parcel.ParcelWriter;

public final class Node extends AbstractParcelable implements NodeInfo {
    public static final Parcelable.Creator<Node> CREATOR = new TypedParcelCreator(23);
    public final boolean nearby;
    public final int hops;
    public final String nodeId;
    public final String displayName;

    public Node(String nodeId, String displayName, int hops, boolean nearby) {
        this.nodeId = nodeId;
        this.displayName = displayName;
        this.hops = hops;
        this.nearby = nearby;
    }

    @Override
    public final boolean equals(Object object) {
        // Two nodes are equal when their ids match, even if name, hops or nearby differ, so a set
        // keeps one Node per id. If the other node's nodeId is null, this throws
        // NullPointerException.
        if (!(object instanceof Node)) {
            return false;
        }
        return ((Node) object).nodeId.equals(this.nodeId);
    }

    @Override
    public final int hashCode() {
        // Hashing only nodeId keeps hashCode consistent with equals.
        return this.nodeId.hashCode();
    }

    @Override
    public final String toString() {
        String name = this.displayName;
        String id = this.nodeId;
        StringBuilder builder = new StringBuilder();
        builder.append("Node{");
        builder.append(name);
        builder.append(", id=");
        builder.append(id);
        builder.append(", hops=");
        builder.append(hops);
        builder.append(", isNearby=");
        builder.append(nearby);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 2, this.nodeId);
        ParcelWriter.writeString(parcel, 3, this.displayName);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.hops);
        ParcelWriter.writeHeader(parcel, 5, 4);
        // The boolean goes out as an int under a 4-byte header: 1 for nearby, 0 otherwise.
        parcel.writeInt(this.nearby ? 1 : 0);
        ParcelWriter.finishObject(parcel, start);
    }
}
