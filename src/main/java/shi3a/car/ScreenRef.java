package shi3a.car;

/** Screen to notify after an action, with a kind code. */
public final class ScreenRef {
    public final CarPollScreen screen;
    /**
     * The home screen gets 0 after a button action and 1 after a device toggle.
     */
    public final int kind;

    public ScreenRef(CarPollScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }
}
