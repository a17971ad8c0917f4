/*
 * Click handler for favourites rows, chosen by mode. Mode 0 opens the gate screen. Mode 1 toggles
 * the device, confirming first if it is alert. Any other mode always asks for confirmation.
 */
package shi3a.car;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

public final class ToggleClickListener implements OnClickListener {
    public final int mode;
    public final CarFavoritesScreen screen;
    public final CarDevice device;
    public final CarContext carContext;

    /**
     * This constructor always gives mode 1.
     */
    public ToggleClickListener(CarContext carContext, CarFavoritesScreen screen, CarDevice device) {
        mode = 1;
        this.screen = screen;
        this.device = device;
        this.carContext = carContext;
    }

    @Override
    public final void onClick() {
        switch (mode) {
            case 0:
                screen.getScreenManager().push(new CarGateScreen(carContext, device));
                return;
            case 1:
                if (device.alert) {
                    screen.getScreenManager().push(new ConfirmScreen(carContext, device, device.name, "toggle", device.label));
                    return;
                }
                // The null screen ref means no screen is told of the result.
                CarIcons.openAction(carContext, device, device.name, "toggle", device.label, null);
                return;
            default:
                // Confirmation is shown whatever the device's alert flag.
                screen.getScreenManager().push(new ConfirmScreen(carContext, device, device.name, "toggle", device.label));
                return;
        }
    }

    /**
     * Takes an explicit mode for rows that need the gate screen or forced confirmation.
     */
    public ToggleClickListener(CarFavoritesScreen screen, CarContext carContext, CarDevice device, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.carContext = carContext;
        this.device = device;
    }
}
