/*
 * Immutable message made of an event type, a path, an optional byte payload and a source string,
 * written to a Parcel as fields 2 through 5. toString prints the type and path with the payload's
 * length instead of its bytes.
 */
package app.channel;

import android.os.Parcel;
import android.os.Parcelable;

import model.Message;
import parcel.AbstractParcelable;
import parcel.ParcelWriter;

public final class MessageEvent extends AbstractParcelable implements Message {
    public static final Parcelable.Creator<MessageEvent> CREATOR = new TypedParcelCreator(22);
    public final int eventType;
    public final byte[] data;
    public final String path;
    public final String source;

    public MessageEvent(byte[] data, int eventType, String path, String source) {
        this.eventType = eventType;
        this.path = path;
        this.data = data;
        this.source = source;
    }

    @Override
    public final String toString() {
        byte[] bytes = this.data;
        // The payload shows only as a size, for example size=12 for 12 bytes or size=null when
        // there is none, so its contents never reach the string.
        String size = bytes == null ? "null" : String.valueOf(bytes.length);
        String path = this.path;
        StringBuilder builder = new StringBuilder();
        builder.append("MessageEventParcelable[");
        builder.append(this.eventType);
        builder.append(",");
        builder.append(path);
        builder.append(", size=");
        builder.append(size);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.eventType);
        ParcelWriter.writeString(parcel, 3, this.path);
        byte[] bytes = this.data;
        // A null payload is skipped entirely, so field 4 is absent rather than empty. A present
        // payload gets its own beginObject/finishObject frame, like the outer object.
        if (bytes != null) {
            int dataStart = ParcelWriter.beginObject(parcel, 4);
            parcel.writeByteArray(bytes);
            ParcelWriter.finishObject(parcel, dataStart);
        }
        ParcelWriter.writeString(parcel, 5, this.source);
        ParcelWriter.finishObject(parcel, start);
    }
}
