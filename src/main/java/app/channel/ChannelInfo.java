/*
 * Immutable value naming a channel by token, node id and path, with equality, hashing, a readable
 * string form and a field-numbered Parcel form. All three strings must be non-empty when
 * constructed. Equality compares all three, while the hash uses only the token, which stays
 * consistent with equals because equal objects share a token.
 */
package app.channel;

import android.os.Parcel;
import android.os.Parcelable;

import common.Checks;
import model.Channel;
import model.ChannelRef;
import parcel.AbstractParcelable;
import parcel.ParcelWriter;

public final class ChannelInfo extends AbstractParcelable implements ChannelRef, Channel {
    /**
     * CREATOR is the static field Android looks up to rebuild ChannelInfo objects read back from a
     * Parcel.
     */
    public static final Parcelable.Creator<ChannelInfo> CREATOR = new TypedParcelCreator(2);
    public final String nodeId;
    public final String path;
    public final String token;

    public ChannelInfo(String token, String nodeId, String path) {
        Checks.notEmpty(token);
        this.token = token;
        Checks.notEmpty(nodeId);
        this.nodeId = nodeId;
        Checks.notEmpty(path);
        this.path = path;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ChannelInfo)) {
            return false;
        }
        ChannelInfo other = (ChannelInfo) object;
        if (!this.token.equals(other.token) || !Checks.equal(other.nodeId, this.nodeId) || !Checks.equal(other.path, this.path)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.token.hashCode();
    }

    @Override
    public final String toString() {
        String token = this.token;
        int sum = 0;
        for (char c : token.toCharArray()) {
            sum += c;
        }
        String shown = token.trim();
        int length = shown.length();
        // Long tokens are shortened to head...tail plus a checksum of the characters.
        if (length > 25) {
            String head = shown.substring(0, 10);
            String tail = shown.substring(length - 10, length);
            StringBuilder builder = new StringBuilder();
            builder.append(head);
            builder.append("...");
            builder.append(tail);
            builder.append("::");
            builder.append(sum);
            shown = builder.toString();
        }

        String nodeId = this.nodeId;
        String path = this.path;
        StringBuilder result = new StringBuilder();
        result.append("Channel{token=");
        result.append(shown);
        result.append(", nodeId=");
        result.append(nodeId);
        result.append(", path=");
        result.append(path);
        result.append("}");
        return result.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields 2, 3 and 4 hold token, nodeId and path, and a reader must use the same numbers.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 2, this.token);
        ParcelWriter.writeString(parcel, 3, this.nodeId);
        ParcelWriter.writeString(parcel, 4, this.path);
        ParcelWriter.finishObject(parcel, start);
    }
}
