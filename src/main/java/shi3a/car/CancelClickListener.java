/*
 * Pops the confirmation screen without sending anything.
 */
package shi3a.car;

/** Cancel button: pops the confirmation screen. */
public final class CancelClickListener implements androidx.car.app.model.OnClickListener {
    public final ConfirmScreen screen;

    public CancelClickListener(ConfirmScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick() {
        screen.getScreenManager().pop();
    }
}
