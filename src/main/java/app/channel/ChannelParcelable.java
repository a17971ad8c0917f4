/*
 * Pairs an int code with a ChannelInfo and writes them to a Parcel as field 2 and field 3.
 */
package app.channel;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractParcelable;
import parcel.ParcelWriter;

/**
 * Parcelable encapsulating a {@link ChannelInfo}.
 */
public final class ChannelParcelable extends AbstractParcelable {
    public static final Parcelable.Creator<ChannelParcelable> CREATOR = new TypedParcelCreator(24);
    public final int code;
    public final ChannelInfo channel;

    public ChannelParcelable(int code, ChannelInfo channel) {
        this.code = code;
        this.channel = channel;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        // The 4-byte header matches the single writeInt that follows. The channel is nested in
        // field 3 with the caller's flags.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeParcelable(parcel, 3, this.channel, flags);
        ParcelWriter.finishObject(parcel, start);
    }
}
