package parcel;

import android.os.Parcelable;

/** Stand-in for the base of Play services' self-describing parcelables. */
public abstract class AbstractParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
