package androidx.car.app.model.constraints;

import androidx.car.app.model.CarText;

/** Stand-in for the car's rules on a text (a title, a pane's title, a tile's text): plain text only, always met here. */
public final class CarTextConstraints {
    public static final CarTextConstraints TITLE = new CarTextConstraints();
    public static final CarTextConstraints PANE_TITLE = new CarTextConstraints();
    public static final CarTextConstraints TILE_TEXT = new CarTextConstraints();

    public void validateOrThrow(CarText text) {
        if (text == null)
            throw new IllegalArgumentException("no text");
    }
}
