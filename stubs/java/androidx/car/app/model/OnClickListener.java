package androidx.car.app.model;

/** Stand-in for a click listener of a car template. */
public interface OnClickListener {
    void onClick();
}
