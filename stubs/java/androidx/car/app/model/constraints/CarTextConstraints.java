package androidx.car.app.model.constraints;

import androidx.car.app.model.CarText;

/** Stand-in for the car's rules on a text (e a title, g a tile's text): plain text only, always met here. */
public final class CarTextConstraints {
    public static final CarTextConstraints e = new CarTextConstraints();
    public static final CarTextConstraints g = new CarTextConstraints();

    public void validateOrThrow(CarText text) {
        if (text == null)
            throw new IllegalArgumentException("no text");
    }
}
