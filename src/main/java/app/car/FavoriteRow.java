package app.car;

import androidx.car.app.CarContext;
import androidx.car.app.model.Toggle;


/** Holds the favorites screen, car context and device for one entry. */
public final class FavoriteRow implements Toggle.OnCheckedChangeListener {
    /**
     * Only stores references; it has no behaviour of its own.
     */
    public final CarFavoritesScreen screen;
    public final CarContext context;
    public final CarDevice entry;

    public FavoriteRow(CarContext context, CarFavoritesScreen screen, CarDevice entry) {
        this.screen = screen;
        this.context = context;
        this.entry = entry;
    }
}
