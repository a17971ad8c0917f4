package com.google.android.gms.wearable;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for a Wearable connection's configuration: its name and address. */
public final class ConnectionConfiguration implements Parcelable {
    public static final Creator<ConnectionConfiguration> CREATOR = new Creator<ConnectionConfiguration>() {
        @Override
        public ConnectionConfiguration createFromParcel(Parcel in) {
            return new ConnectionConfiguration(in.readString(), in.readString());
        }

        @Override
        public ConnectionConfiguration[] newArray(int size) {
            return new ConnectionConfiguration[size];
        }
    };

    public final String name;
    public final String address;

    public ConnectionConfiguration(String name, String address) {
        this.name = name;
        this.address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This writes only two plain strings, while the library writes this as a framed object
        // with more fields.
        out.writeString(name);
        out.writeString(address);
    }
}
