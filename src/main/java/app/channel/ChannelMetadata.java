/*
 * Mutable holder of a path, a node id and a timestamp, written to a Parcel as field 2, field 3 and
 * an eight-byte long in field 4.
 */
package app.channel;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractParcelable;
import parcel.ParcelWriter;

public final class ChannelMetadata extends AbstractParcelable {
    public static final Parcelable.Creator<ChannelMetadata> CREATOR = new TypedParcelCreator(25);
    public String path;
    public String nodeId;
    public long timestamp;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 2, this.path);
        ParcelWriter.writeString(parcel, 3, this.nodeId);
        long timestamp = this.timestamp;
        // The header declares 8 bytes for field 4, matching the writeLong that follows.
        ParcelWriter.writeHeader(parcel, 4, 8);
        parcel.writeLong(timestamp);
        ParcelWriter.finishObject(parcel, start);
    }
}
