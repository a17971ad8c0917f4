package androidx.car.app.model;

/** Stand-in for the shrunk toggle listener. */
public interface z0_2 {
    void onCheckedChange(boolean checked);
}
