package androidx.car.app.model;

/** Stand-in for the shrunk toggle builder: its delegate a and checked state b. */
public final class y0_2 {
    public OnCheckedChangeDelegateImpl a;
    public boolean b;
}
