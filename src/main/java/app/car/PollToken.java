package app.car;

/** Poll screen reference passed along with a sent command. */
public final class PollToken {
    /**
     * position is the index the poll result is reported for.
     */
    public final int position;
    public final CarPollScreen screen;

    public PollToken(CarPollScreen screen, int position) {
        this.position = position;
        this.screen = screen;
    }
}
