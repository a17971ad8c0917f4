package app.car;

/** Favorites click: opens the gate screen, or toggles the device, confirming first where needed. */
public final class ToggleActionClick implements androidx.car.app.model.c0_2 {
    public final int mode;
    public final CarFavoritesScreen screen;
    public final CarDevice entry;
    public final androidx.car.app.t_2 context;

    public ToggleActionClick(androidx.car.app.t_2 context, CarFavoritesScreen screen, CarDevice entry) {
        this.screen = screen;
        this.context = context;
        this.entry = entry;
        // This constructor always selects mode 1.
        mode = 1;
    }

    public ToggleActionClick(CarFavoritesScreen screen, androidx.car.app.t_2 context, CarDevice entry, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.context = context;
        this.entry = entry;
    }

    @Override
    public void onClick() {
        switch (mode) {
            case 0:
                screen.i().b(new CarGateScreen(context, entry));
                break;
            case 1:
                CarDevice entry = this.entry;
                boolean fav = entry.favorite;
                androidx.car.app.t_2 cctx = context;
                // Favorites are confirmed before toggling; others toggle at once with no poll
                // token.
                if (fav)
                    screen.i().b(new ConfirmScreen(cctx, entry, entry.name, "toggle", entry.title));
                else
                    CarHelper.sendCommand(cctx, entry, entry.name, "toggle", entry.title, null);
                break;
            default:
                // Any mode above 1 always asks for confirmation, whether or not the device is a
                // favorite.
                screen.i().b(new ConfirmScreen(context, this.entry, this.entry.name, "toggle", this.entry.title));
                break;
        }
    }
}
