package app.car;

import android.content.Context;

import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.i0_2;
import androidx.car.app.model.j0_2;
import androidx.car.app.model.n0_2;
import androidx.car.app.model.x0_2;

import com.elnenor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/** A gate screen: open and close in the pane, stop in the action strip. The
 *  device status is polled while the screen shows. */
class CarGateScreen extends CarPollScreen {

    public final CommandEntry device;
    public byte[] status = null;
    public DeviceStatus st = new DeviceStatus();

    public CarGateScreen(androidx.car.app.t_2 ctx,
            CommandEntry dev) {
        super(ctx); this.device = dev;
    }

    @Override
    public final x0_2 k() {
        Context carContext = b;
        String status = CarHelper.statusText(
                carContext, device, this.status);
        // While not flagged the connection message replaces the device status.
        if (!st.isFlagged())
            status = carContext.getString(
                    CarPollScreen.isRecentlyAcquired()
                    ? R.string.car_no_connection
                    : R.string.car_connecting);
        n0_2 info = new n0_2();
        info.c(device.name);
        CarIcon icon = CarHelper.carIcon(carContext,
                CarHelper.iconResource(null, device));
        r.d_2.b.b(icon);
        info.c = icon;
        info.j = 1;
        if (!device.detail.isEmpty())
            info.a(device.detail);
        // statusText may return null, in which case the row has only the detail line.
        if (status != null)
            info.a(status);
        i0_2 paneBuilder = new i0_2();
        Row row = info.b();
        ArrayList rows = paneBuilder.a;
        rows.add(row);
        paneBuilder.b.add(actionFor(
                R.string.car_open,
                "open"));
        paneBuilder.b.add(actionFor(
                R.string.car_close,
                "close"));
        // The pane always holds the info row, so this check holds.
        if (rows.size() <= 0)
            throw new IllegalStateException("The pane is set to loading but is not empty, or vice versa");
        Pane pane = new Pane(paneBuilder);
        j0_2 template = new j0_2();
        template.b = pane;
        String title = device.name;
        Objects.requireNonNull(title);
        CarText titleText = template.a = CarText.create(title);
        r.e_2.f.b(titleText);
        Action back = Action.BACK;
        Objects.requireNonNull(back);
        r.b_2.l.a(Collections.singletonList(back));
        template.c = back;
        androidx.car.app.model.b_2 stripBuilder = new androidx.car.app.model.b_2();
        stripBuilder.a(actionFor(
                R.string.car_stop,
                "stop"));
        if (stripBuilder.a.isEmpty())
            throw new IllegalStateException("Action strip must contain at least one action");
        ActionStrip strip = new ActionStrip(stripBuilder);
        r.b_2.n.a(strip.getActions());
        template.d = strip;
        r.h_2 paneLimits = r.h_2.d;
        int size = pane.getActions().size();
        int maxActions = paneLimits.a;
        // Open and close make two pane actions; the host's pane limit must allow both or the
        // template is rejected.
        if (size > maxActions)
            throw new IllegalArgumentException("The number of actions on the pane exceeded the supported max of " + maxActions);
        paneLimits.a(pane.getRows());
        r.b_2.m.a(pane.getActions());
        return new PaneTemplate(template);
    }

    @Override
    public final String stateKey() {
        st = LtCar.state();
        status = (byte[]) LtCar.statuses(
                Collections.singletonList(device.id))
                .get(device.id);
        // Only flags and this device's status form the key, so other devices changing never
        // rebuild this screen.
        return st.flags + "|"
                + (status == null ? "-" : LtCar.hexOf(status));
    }

    public final Action actionFor(int res, String key) {
        androidx.car.app.model.a_2 builder = new androidx.car.app.model.a_2();
        Context carContext = b;
        String title = carContext.getString(res);
        Objects.requireNonNull(title);
        builder.a = CarText.create(title);
        // Every action sends its key ("open", "close" or "stop") to this device through
        // ActionClick.
        builder.c = OnClickDelegateImpl.create(new ActionClick(
                this, carContext, key, 0));
        return builder.a();
    }
}
