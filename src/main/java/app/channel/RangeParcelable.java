/*
 * Holds a from and to pair fixed at construction; the constructor takes both values exactly as
 * given.
 */
package app.channel;

/** A range of values. */
public final class RangeParcelable {
    public final int from;
    public final int to;

    public RangeParcelable(int from, int to) {
        this.from = from;
        this.to = to;
    }
}
