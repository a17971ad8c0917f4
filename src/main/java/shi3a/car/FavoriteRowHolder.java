package shi3a.car;

import androidx.car.app.CarContext;
import androidx.car.app.model.z0_2;

/**
 * Holds only the context, screen and device for one favourite row and declares no methods.
 */
public final class FavoriteRowHolder implements z0_2 {
    public final CarContext carContext;
    public final CarFavoritesScreen screen;
    public final CarDevice device;

    public FavoriteRowHolder(CarContext carContext, CarFavoritesScreen screen, CarDevice device) {
        this.screen = screen;
        this.carContext = carContext;
        this.device = device;
    }
}
