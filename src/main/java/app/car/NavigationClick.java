package app.car;

/** Opens favorites, runs a confirmed command, or toggles a device. */
public final class NavigationClick implements androidx.car.app.model.c0_2 {
    public final int mode;
    public final Object target;
    public final androidx.car.app.t_2 context;

    public NavigationClick(androidx.car.app.c0_2 screen, androidx.car.app.t_2 context, int mode) {
        this.mode = mode;
        this.target = screen;
        this.context = context;
    }

    /**
     * This constructor always selects mode 2, toggling the device.
     */
    public NavigationClick(androidx.car.app.t_2 context, CarDevice entry) {
        this.mode = 2;
        this.context = context;
        this.target = entry;
    }

    @Override
    public void onClick() {
        switch (mode) {
            case 0:
                ((CarHomeScreen) target).i().b(new CarFavoritesScreen(context));
                break;
            case 1:
                final ConfirmScreen confirm = (ConfirmScreen) target;
                CarHelper.sendCommand(context, confirm.entry, confirm.command,
                        confirm.target, confirm.label, null);
                // The confirm screen is popped right after the send is started, without waiting
                // for its result.
                confirm.i().a();
                break;
            default:
                CarDevice d = (CarDevice) target;
                CarHelper.sendCommand(context, d, d.name, "toggle", d.title, null);
                break;
        }
    }
}
