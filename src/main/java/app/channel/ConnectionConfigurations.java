/*
 * Holds a version number and an array of connection configurations, and writes them as fields 2
 * and 3 of one parcel object. These are the ids that the shared creator's type 17 branch reads
 * back.
 */
package app.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.ConnectionConfiguration;

import parcel.AbstractParcelable;
import parcel.ParcelWriter;

public final class ConnectionConfigurations extends AbstractParcelable {
    public static final Parcelable.Creator<ConnectionConfigurations> CREATOR = new TypedParcelCreator(17);
    public int version;
    public ConnectionConfiguration[] configurations;
    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        int version = this.version;
        // The field 2 header comes before the raw int, and the reader matches the field by that
        // id.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(version);
        ParcelWriter.writeTypedArray(parcel, 3, this.configurations, i);
        ParcelWriter.finishObject(parcel, start);
    }
}
