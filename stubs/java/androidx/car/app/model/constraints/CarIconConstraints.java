package androidx.car.app.model.constraints;

import androidx.car.app.model.CarIcon;

/** Stand-in for the car's rules on an icon (b a tile's image, c an action's): a drawable of the app. */
public final class CarIconConstraints {
    public static final CarIconConstraints b = new CarIconConstraints();
    public static final CarIconConstraints c = new CarIconConstraints();

    public void validateOrThrow(CarIcon icon) {
        if (icon == null || icon.resId == 0)
            throw new IllegalArgumentException("no icon");
    }
}
