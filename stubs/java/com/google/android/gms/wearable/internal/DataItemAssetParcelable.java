package com.google.android.gms.wearable.internal;

/** Stand-in for a data item's asset: its id and key. */
public final class DataItemAssetParcelable {
    public final String id;
    public final String key;

    public DataItemAssetParcelable(String id, String key) {
        this.id = id;
        this.key = key;
    }
}
