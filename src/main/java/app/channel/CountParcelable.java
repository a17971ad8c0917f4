/*
 * Holds a single int count and writes it to a Parcel as field 2 of an object framed by beginObject
 * and finishObject.
 */
package app.channel;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractParcelable;
import parcel.ParcelWriter;

public final class CountParcelable extends AbstractParcelable {
    public static final Parcelable.Creator<CountParcelable> CREATOR = new TypedParcelCreator(28);
    public final int count;

    public CountParcelable(int count) {
        this.count = count;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        // The header's size of 4 is the byte length of the int that follows.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.count);
        ParcelWriter.finishObject(parcel, start);
    }
}
