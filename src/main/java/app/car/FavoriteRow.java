package app.car;

import androidx.car.app.model.z0_2;

/** Holds the favorites screen, car context and device for one entry. */
public final class FavoriteRow implements z0_2 {
    /**
     * Only stores references; it has no behaviour of its own.
     */
    public final CarFavoritesScreen screen;
    public final androidx.car.app.t_2 context;
    public final CarDevice entry;

    public FavoriteRow(androidx.car.app.t_2 context, CarFavoritesScreen screen, CarDevice entry) {
        this.screen = screen;
        this.context = context;
        this.entry = entry;
    }
}
