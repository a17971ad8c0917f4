/*
 * Pairs an int code with a list, written as a typed list in field 3 after the code in field 2.
 */
package app.channel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import parcel.AbstractParcelable;
import parcel.ParcelWriter;

/**
 * Parcelable carrying a result code and a list of entries.
 */
public final class NodeList extends AbstractParcelable {
    public static final Parcelable.Creator<NodeList> CREATOR = new TypedParcelCreator(18);
    public final int code;
    /**
     * The raw list is stored by reference, not copied, so later changes made through the caller's
     * ArrayList show up when it is written.
     */
    public final List nodes;

    public NodeList(int code, ArrayList nodes) {
        this.code = code;
        this.nodes = nodes;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeTypedList(parcel, 3, this.nodes);
        ParcelWriter.finishObject(parcel, start);
    }
}
