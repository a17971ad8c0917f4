package androidx.car.app.model.constraints;

import androidx.car.app.model.CarIcon;

/** Stand-in for the car's rules on an icon (a row's or a tile's image, an action's icon): a drawable of the app. */
public final class CarIconConstraints {
    public static final CarIconConstraints IMAGE = new CarIconConstraints();
    public static final CarIconConstraints ACTION_ICON = new CarIconConstraints();

    public void validateOrThrow(CarIcon icon) {
        if (icon == null || icon.resId == 0)
            throw new IllegalArgumentException("no icon");
    }
}
