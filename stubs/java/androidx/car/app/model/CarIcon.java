package androidx.car.app.model;

/** Stand-in for a car icon: a drawable of the app. */
public final class CarIcon {
    public final int resId;

    public CarIcon(int resId) {
        this.resId = resId;
    }
}
