/*
 * Click handler for car screens that picks its action by mode. Mode 0 opens the favourites screen
 * from the home screen. Mode 1 sends a confirmed command and then closes the confirm screen. Any
 * other mode toggles a device. The subject field holds a home screen, confirm screen or device to
 * match the mode.
 */
package shi3a.car;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.OnClickListener;

public final class ActionDelegate implements OnClickListener {
    public final CarContext carContext;
    public final Object subject;
    public final int mode;

    /**
     * Device-only constructor, used for a plain toggle of that device.
     */
    public ActionDelegate(CarContext carContext, CarDevice device) {
        mode = 2;
        this.carContext = carContext;
        this.subject = device;
    }

    @Override
    public final void onClick() {
        switch (mode) {
            case 0:
                ((CarHomeScreen) subject).getScreenManager().push(new CarFavoritesScreen(carContext));
                return;
            case 1:
                // Confirm screens build this with mode 1, so subject is always that screen here.
                ConfirmScreen screen = (ConfirmScreen) subject;
                CarDevice device = screen.device;
                String name = screen.deviceName;
                String command = screen.command;
                CarIcons.openAction(carContext, device, name, command, screen.label, null);
                // Pops only after the action is handed off, so the user returns to the screen
                // under the confirmation.
                screen.getScreenManager().pop();
                return;
            default:
                CarDevice d = (CarDevice) subject;
                CarIcons.openAction(carContext, d, d.name, "toggle", d.label, null);
        }
    }

    public ActionDelegate(Screen screen, CarContext carContext, int mode) {
        this.mode = mode;
        this.subject = screen;
        this.carContext = carContext;
    }
}
