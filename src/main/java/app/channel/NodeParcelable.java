/*
 * Pairs an int code with a Node, written to a Parcel as an int in field 2 and the nested Node in
 * field 3.
 */
package app.channel;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractParcelable;
import parcel.ParcelWriter;

/**
 * Parcelable encapsulating a {@link Node}.
 */
public final class NodeParcelable extends AbstractParcelable {
    public static final Parcelable.Creator<NodeParcelable> CREATOR = new TypedParcelCreator(21);
    public final int code;
    public final Node node;

    public NodeParcelable(int code, Node node) {
        this.code = code;
        this.node = node;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        // The Node is nested under field 3 with the caller's flags, after the 4-byte code.
        ParcelWriter.writeParcelable(parcel, 3, this.node, flags);
        ParcelWriter.finishObject(parcel, start);
    }
}
