package androidx.car.app.model;

/** Stand-in for the delegate through which the car host delivers a click. */
public final class OnClickDelegateImpl {
    private final OnClickListener listener;

    private OnClickDelegateImpl(OnClickListener listener) {
        this.listener = listener;
    }

    public static OnClickDelegateImpl create(OnClickListener listener) {
        return new OnClickDelegateImpl(listener);
    }

    /** The car was tapped. */
    public void sendClick() {
        listener.onClick();
    }
}
