package androidx.car.app.model;

/** Stand-in for the delegate through which the car host delivers a toggle. */
public final class OnCheckedChangeDelegateImpl {
    private final Toggle.OnCheckedChangeListener listener;

    private OnCheckedChangeDelegateImpl(Toggle.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public static OnCheckedChangeDelegateImpl create(Toggle.OnCheckedChangeListener listener) {
        return new OnCheckedChangeDelegateImpl(listener);
    }

    /** The toggle was switched. */
    public void sendCheckedChange(boolean checked) {
        listener.onCheckedChange(checked);
    }
}
