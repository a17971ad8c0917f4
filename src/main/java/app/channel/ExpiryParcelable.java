/*
 * Holds one duration value, fixed at construction; the code gives it no unit.
 */
package app.channel;

/** A duration. */
public final class ExpiryParcelable {
    public final int duration;

    public ExpiryParcelable(int duration) {
        this.duration = duration;
    }
}
