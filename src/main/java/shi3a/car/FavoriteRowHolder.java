package shi3a.car;

import androidx.car.app.CarContext;
import androidx.car.app.model.Toggle;

/**
 * The on/off toggle of one favourite row: a switch sends on or off to its device.
 */
public final class FavoriteRowHolder implements Toggle.OnCheckedChangeListener {
    public final CarContext carContext;
    public final CarFavoritesScreen screen;
    public final CarDevice device;

    public FavoriteRowHolder(CarContext carContext, CarFavoritesScreen screen, CarDevice device) {
        this.screen = screen;
        this.carContext = carContext;
        this.device = device;
    }

    @Override
    public void onCheckedChange(boolean checked) {
        CarIcons.openAction(carContext, device, device.name, checked ? "on" : "off", device.label, null);
    }
}
