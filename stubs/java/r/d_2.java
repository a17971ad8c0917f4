package r;

import androidx.car.app.model.CarIcon;

/** Stand-in for the shrunk icon rule of a row's image: a drawable of the app. */
public final class d_2 {
    public static final d_2 b = new d_2();

    public void b(CarIcon icon) {
        if (icon == null || icon.resId == 0)
            throw new IllegalArgumentException("no icon");
    }
}
