/*
 * Handles three car taps chosen by mode. Mode 0 opens the favorites screen from the home screen.
 * Mode 1 sends a ConfirmScreen's stored command and then closes that screen. Mode 2 sends "toggle"
 * for a device. target holds a Screen or a CarDevice depending on the constructor.
 */
package app.car;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.OnClickListener;

/** Opens favorites, runs a confirmed command, or toggles a device. */
public final class NavigationClick implements OnClickListener {
    public final int mode;
    public final Object target;
    public final CarContext context;

    public NavigationClick(Screen screen, CarContext context, int mode) {
        this.mode = mode;
        this.target = screen;
        this.context = context;
    }

    /**
     * Device-only constructor, always mode 2.
     */
    public NavigationClick(CarContext context, CarDevice entry) {
        this.mode = 2;
        this.context = context;
        this.target = entry;
    }

    @Override
    public void onClick() {
        switch (mode) {
            case 0:
                ((CarHomeScreen) target).getScreenManager().push(new CarFavoritesScreen(context));
                break;
            case 1:
                final ConfirmScreen confirm = (ConfirmScreen) target;
                CarHelper.sendCommand(context, confirm.entry, confirm.command,
                        confirm.target, confirm.label, null);
                // Popped after sending so the confirmation leaves the stack once the command is
                // handed off.
                confirm.getScreenManager().pop();
                break;
            default:
                CarDevice d = (CarDevice) target;
                CarHelper.sendCommand(context, d, d.name, "toggle", d.title, null);
                break;
        }
    }
}
