/*
 * Wraps one int code and writes it to a Parcel as field 2 of an object framed by beginObject and
 * finishObject.
 */
package app.channel;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractParcelable;
import parcel.ParcelWriter;

/**
 * Wrapper for an int result code.
 */
public final class StatusCode extends AbstractParcelable {
    /**
     * Same layout as ResultCode. Only the class and the creator's tag, 4 here, tell them apart.
     */
    public static final Parcelable.Creator<StatusCode> CREATOR = new TypedParcelCreator(4);
    public final int code;

    public StatusCode(int code) {
        this.code = code;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        ParcelWriter.finishObject(parcel, start);
    }
}
