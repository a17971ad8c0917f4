package androidx.car.app.model;

/** Stand-in for the delegate through which the car host delivers a toggle. */
public final class OnCheckedChangeDelegateImpl {
    private final z0_2 listener;

    private OnCheckedChangeDelegateImpl(z0_2 listener) {
        this.listener = listener;
    }

    public static OnCheckedChangeDelegateImpl create(z0_2 listener) {
        return new OnCheckedChangeDelegateImpl(listener);
    }

    /** The toggle was switched. */
    public void sendCheckedChange(boolean checked) {
        listener.onCheckedChange(checked);
    }
}
