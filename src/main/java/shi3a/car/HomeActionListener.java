/*
 * Click handler for home screen items. Which constructor is used, told apart only by argument
 * order, decides what it does. Mode 0 opens the gate screen for a device. Mode 1 toggles the
 * device, asking for confirmation first when it is marked alert.
 */
package shi3a.car;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

public final class HomeActionListener implements OnClickListener {
    public final CarHomeScreen screen;
    public final CarContext carContext;
    public final CarDevice device;
    public final int mode;

    /**
     * Context before device gives mode 0, the gate screen.
     */
    public HomeActionListener(CarHomeScreen screen, CarContext carContext, CarDevice device) {
        this.mode = 0;
        this.screen = screen;
        this.carContext = carContext;
        this.device = device;
    }

    /**
     * Device before context gives mode 1, the toggle.
     */
    public HomeActionListener(CarHomeScreen screen, CarDevice device, CarContext carContext) {
        this.mode = 1;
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
            default:
                if (device.alert) {
                    screen.getScreenManager().push(new ConfirmScreen(carContext, device, device.name, "toggle", device.label));
                    return;
                }
                // The screen ref with kind 1 lets the home screen be told once the toggle's result
                // arrives.
                CarIcons.openAction(carContext, device, device.name, "toggle", device.label, new ScreenRef(screen, 1));
        }
    }
}
