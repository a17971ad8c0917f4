/*
 * Holds a data item's uri, bundle and bytes, and writes them to a parcel as one object whose
 * fields are tagged by number.
 */
package app.channel;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractParcelable;
import parcel.ParcelWriter;

/** A data item: its uri, its assets' bundle and its data. */
public final class DataItemData extends AbstractParcelable {
    public static final Parcelable.Creator<DataItemData> CREATOR = new TypedParcelCreator(7);
    public final Uri uri;
    public final Bundle extras;
    public final byte[] data;

    public DataItemData(Uri uri, Bundle extras, byte[] data) {
        this.uri = uri;
        this.extras = extras;
        this.data = data;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObject returns a position that the matching finishObject takes to close that
        // object, so every begin here is paired with a finish.
        int start = ParcelWriter.beginObject(parcel, 20293);
        // The uri is written as field 2 whatever its value.
        ParcelWriter.writeParcelable(parcel, 2, uri, flags);
        // The bundle and the bytes are written only when non-null, so a reader sees field 4 or 5
        // only when it was set; each sits in its own begin and finish pair.
        if (extras != null) {
            int at = ParcelWriter.beginObject(parcel, 4);
            parcel.writeBundle(extras);
            ParcelWriter.finishObject(parcel, at);
        }
        if (data != null) {
            int at = ParcelWriter.beginObject(parcel, 5);
            parcel.writeByteArray(data);
            ParcelWriter.finishObject(parcel, at);
        }
        ParcelWriter.finishObject(parcel, start);
    }
}
