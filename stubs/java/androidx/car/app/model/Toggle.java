package androidx.car.app.model;

/** Stand-in for a row's on/off toggle. */
public final class Toggle {
    public final OnCheckedChangeDelegateImpl onCheckedChangeDelegate;
    public final boolean checked;

    /**
     * Unlike the library, this allows a toggle without a listener.
     */
    public Toggle(Builder builder) {
        onCheckedChangeDelegate = builder.onCheckedChangeDelegate;
        checked = builder.checked;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChange(boolean checked);
    }

    public static final class Builder {
        public OnCheckedChangeDelegateImpl onCheckedChangeDelegate;
        public boolean checked;
    }
}
