/*
 * Pairs an int code with a ParcelFileDescriptor, written to a Parcel as an int in field 2 and the
 * descriptor in field 3.
 */
package app.channel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import parcel.AbstractParcelable;
import parcel.ParcelWriter;

/**
 * Parcelable encapsulating a {@link android.os.ParcelFileDescriptor}.
 */
public final class FileParcelable extends AbstractParcelable {
    public static final Parcelable.Creator<FileParcelable> CREATOR = new TypedParcelCreator(20);
    public final int code;
    public final ParcelFileDescriptor descriptor;

    public FileParcelable(int code, ParcelFileDescriptor fd) {
        this.code = code;
        this.descriptor = fd;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        // Bit 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, added to the caller's flags. When
        // that flag reaches ParcelFileDescriptor, it closes its own descriptor once written, so
        // this object's descriptor should not be reused after writing.
        ParcelWriter.writeParcelable(parcel, 3, this.descriptor, flags | 1);
        ParcelWriter.finishObject(parcel, start);
    }
}
