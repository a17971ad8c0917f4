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
public final class ResultCode extends AbstractParcelable {
    /**
     * The creator is built with tag 3, different from StatusCode's 4, even though the two classes
     * write identical layouts.
     */
    public static final Parcelable.Creator<ResultCode> CREATOR = new TypedParcelCreator(3);
    public final int code;

    public ResultCode(int code) {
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
