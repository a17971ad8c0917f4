package androidx.car.app.model;

/** Stand-in for a row's on/off toggle. */
public final class Toggle {
    public final OnCheckedChangeDelegateImpl onCheckedChangeDelegate;
    public final boolean checked;

    public Toggle(y0_2 builder) {
        onCheckedChangeDelegate = builder.a;
        checked = builder.b;
    }
}
