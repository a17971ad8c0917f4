package app.car;

/** Cancel button: pops the confirmation screen. */
public final class BackActionClick implements androidx.car.app.model.c0_2 {
    public final ConfirmScreen screen;

    public BackActionClick(ConfirmScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick() {
        // Pops this screen off the screen stack.
        screen.i().a();
    }
}
