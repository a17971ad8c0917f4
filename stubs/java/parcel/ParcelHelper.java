package parcel;

import android.os.IInterface;
import android.os.Parcel;

/** Stand-in for the shrunk binder-writing helper. */
public final class ParcelHelper {
    public static void writeBinder(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
