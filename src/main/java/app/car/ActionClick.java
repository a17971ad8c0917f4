/*
 * Handles taps on command buttons from two car screens, chosen by mode: mode 0 serves a gate
 * screen and its device, and any other mode serves a home-screen button configuration. Each tap
 * either pushes a ConfirmScreen that sends later or calls CarHelper.sendCommand at once.
 */
package app.car;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

/** Action buttons of the gate screen and the home screen. */
public final class ActionClick implements OnClickListener {
    public final int mode;
    public final CarPollScreen screen;
    /**
     * Untyped so one class serves both modes: mode 0 expects a CarContext and a String action, and
     * other modes expect a ButtonConfig and a CarDevice that may be null.
     */
    public final Object context;
    public final Object action;

    public ActionClick(CarPollScreen screen, Object context, Object action, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.context = context;
        this.action = action;
    }

    @Override
    public void onClick() {
        switch (mode) {
            case 0:
                final CarGateScreen gate = (CarGateScreen) screen;
                CarContext ctx = (CarContext) context;
                String act = (String) action;
                if (gate.device.favorite) {
                    CarDevice d = gate.device;
                    gate.getScreenManager().push(new ConfirmScreen(ctx, d, d.name, act, d.title));
                } else {
                    CarHelper.sendCommand(ctx, gate.device, gate.device.name,
                            act, gate.device.title, null);
                }
                break;
            default:
                CarHomeScreen home = (CarHomeScreen) screen;
                ButtonConfig e = (ButtonConfig) context;
                CarDevice src = (CarDevice) action;
                CarContext cctx = home.getCarContext();
                // A blank configured label falls back to the device title, e.g. label "" with
                // title "Garage" gives "Garage"; with no device it stays blank.
                String cLabel = e.label.isEmpty() && src != null ? src.title : e.label;
                if (!e.target.isEmpty() && src != null && src.favorite && !src.locked)
                    home.getScreenManager().push(new ConfirmScreen(cctx, src, e.target, e.action, cLabel));
                else
                    CarHelper.sendCommand(cctx, src, e.target, e.action, cLabel, new PollToken(home, 1));
                break;
        }
    }
}
