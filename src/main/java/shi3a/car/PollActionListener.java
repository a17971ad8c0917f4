/*
 * Click handler for poll screens that sends a command to a device, or asks first when the device
 * is marked alert. Mode 0 serves the gate screen. Other modes serve a configured button on the
 * home screen.
 */
package shi3a.car;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

public final class PollActionListener implements OnClickListener {
    public final Object first;
    public final Object second;
    public final CarPollScreen screen;
    public final int mode;

    /**
     * In mode 0 first holds the car context and second the command; in other modes first holds the
     * CarButton and second its device, which may be null.
     */
    public PollActionListener(CarPollScreen screen, Object first, Object second, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick() {
        switch (mode) {
            case 0:
                // Mode 0 is only created by the gate screen, so the cast holds.
                CarGateScreen g = (CarGateScreen) screen;
                CarContext c = (CarContext) first;
                String cmd = (String) second;
                CarDevice d = g.device;
                if (d.alert) {
                    g.getScreenManager().push(new ConfirmScreen(c, g.device, g.device.name, cmd, g.device.label));
                    return;
                }
                CarIcons.openAction(c, d, d.name, cmd, d.label, null);
                return;
            default:
                CarHomeScreen h = (CarHomeScreen) screen;
                CarButton b = (CarButton) first;
                CarDevice d2 = (CarDevice) second;
                CarContext c2 = h.getCarContext();
                // The button's own name wins; the device label is used only when the name is empty
                // and a device exists.
                String lbl = b.name.isEmpty() && d2 != null ? d2.label : b.name;
                // Sends directly when there is no device, it is not alert, or it is protected;
                // only an alert, unprotected device gets a confirmation.
                if (d2 == null || !d2.alert || d2.protectedState) {
                    // Sends with the button's stored id and channel, not the device's name, and
                    // the screen ref with kind 0 gets the result.
                    CarIcons.openAction(c2, d2, b.deviceId, b.channel, lbl, new ScreenRef(h, 0));
                    return;
                }
                h.getScreenManager().push(new ConfirmScreen(c2, d2, b.deviceId, b.channel, lbl));
        }
    }
}
