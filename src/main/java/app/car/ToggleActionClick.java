/*
 * Handles a tap on a favorites entry, chosen by mode. Mode 0 opens the gate screen for the device.
 * Mode 1 toggles it, asking first only when the device is flagged favorite. Any other mode always
 * asks before toggling. Confirmation goes through ConfirmScreen.
 */
package app.car;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

/** Favorites click: opens the gate screen, or toggles the device, confirming first where needed. */
public final class ToggleActionClick implements OnClickListener {
    public final int mode;
    public final CarFavoritesScreen screen;
    public final CarDevice entry;
    public final CarContext context;

    /**
     * Three-argument constructor defaults to mode 1.
     */
    public ToggleActionClick(CarContext context, CarFavoritesScreen screen, CarDevice entry) {
        this.screen = screen;
        this.context = context;
        this.entry = entry;
        mode = 1;
    }

    public ToggleActionClick(CarFavoritesScreen screen, CarContext context, CarDevice entry, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.context = context;
        this.entry = entry;
    }

    @Override
    public void onClick() {
        switch (mode) {
            case 0:
                screen.getScreenManager().push(new CarGateScreen(context, entry));
                break;
            case 1:
                CarDevice entry = this.entry;
                boolean fav = entry.favorite;
                CarContext cctx = context;
                // The favorite flag alone decides whether a confirmation screen is pushed;
                // otherwise the toggle is sent with no PollToken.
                if (fav)
                    screen.getScreenManager().push(new ConfirmScreen(cctx, entry, entry.name, "toggle", entry.title));
                else
                    CarHelper.sendCommand(cctx, entry, entry.name, "toggle", entry.title, null);
                break;
            default:
                screen.getScreenManager().push(new ConfirmScreen(context, this.entry, this.entry.name, "toggle", this.entry.title));
                break;
        }
    }
}
