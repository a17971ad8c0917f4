/*
 * Holds a device's flags, address and type; a flags value of -1 means unset.
 */
package app.car;

public final class DeviceStatus {
    public int flags = -1;
    public String address = "";
    public String type = "";

    public final boolean isFlagged() {
        return flags != -1 && (flags & 0x1000) != 0;
    }
}
