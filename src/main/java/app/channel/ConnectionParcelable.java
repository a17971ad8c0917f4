/*
 * Pairs an int code with a DataItemData, written to a Parcel as an int in field 2 and a nested
 * parcelable in field 3.
 */
package app.channel;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractParcelable;
import parcel.ParcelWriter;

/**
 * Parcelable of a {@link Connection}.
 */
public final class ConnectionParcelable extends AbstractParcelable {
    public static final Parcelable.Creator<ConnectionParcelable> CREATOR = new TypedParcelCreator(19);
    public final int code;
    public final DataItemData connection;

    public ConnectionParcelable(int code, DataItemData connection) {
        this.code = code;
        this.connection = connection;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        // The header size of 4 matches the one int written next. Field 3 receives the caller's
        // flags unchanged.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeParcelable(parcel, 3, this.connection, flags);
        ParcelWriter.finishObject(parcel, start);
    }
}
