package shi3a.car;

import android.content.Context;

import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.model.i0_2;
import androidx.car.app.model.j0_2;
import androidx.car.app.model.n0_2;

import com.elnenor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/** Screen with the open, close and stop buttons of one gate. */
class CarGateScreen extends CarPollScreen {
    public final CarDevice device;
    public byte[] status = null;
    public CarState state = new CarState();

    public CarGateScreen(CarContext carContext, CarDevice device) {
        super(carContext);
        this.device = device;
    }

    /**
     * The key changes with the connection status or any status byte, and "-" stands for no status.
     */
    @Override
    public final String stateSignature() {
        state = LtCar.state();
        status = (byte[]) LtCar.statuses(Collections.singletonList(device.name)).get(device.name);
        return state.homeId + "|" + (status == null ? "-" : LtCar.hexOf(status));
    }

    @Override
    public final Template onGetTemplate() {
        Context c = b;
        String stateText = CarIcons.describeStatus(c, device, status);
        // While disconnected, the connection text replaces the device status.
        if (!state.isConnected()) {
            stateText = c.getString(CarPollScreen.isStale() ? R.string.car_no_connection
                                              : R.string.car_connecting);
        }
        n0_2 row = new n0_2();
        row.c(device.label);
        CarIcon icon = CarIcons.toCarIcon(c, CarIcons.iconFor(null, device));
        r.d_2.b.b(icon);
        row.c = icon;
        row.j = 1;
        if (!device.address.isEmpty()) row.a(device.address);
        if (stateText != null) row.a(stateText);
        i0_2 list = new i0_2();
        Row item = row.b();
        ArrayList rows = list.a;
        rows.add(item);
        // Open and close go on the pane, and stop goes into the action strip.
        list.b.add(createAction(R.string.car_open, "open"));
        list.b.add(createAction(R.string.car_close, "close"));
        if (rows.size() <= 0) {
            throw new IllegalStateException("The pane is set to loading but is not empty, or vice versa");
        }
        Pane pane = new Pane(list);
        j0_2 template = new j0_2();
        template.b = pane;
        String title = device.label;
        Objects.requireNonNull(title);
        CarText titleText = template.a = CarText.create(title);
        r.e_2.f.b(titleText);
        Action back = Action.BACK;
        r.b_2 headerConstraints = r.b_2.l;
        Objects.requireNonNull(back);
        headerConstraints.a(Collections.singletonList(back));
        template.c = back;
        androidx.car.app.model.b_2 stripBuilder = new androidx.car.app.model.b_2();
        stripBuilder.a(createAction(R.string.car_stop, "stop"));
        if (stripBuilder.a.isEmpty()) {
            throw new IllegalStateException("Action strip must contain at least one action");
        }
        ActionStrip strip = new ActionStrip(stripBuilder);
        r.b_2.n.a(strip.getActions());
        template.d = strip;
        r.h_2 rowConstraints = r.h_2.d;
        int size = pane.getActions().size();
        int maxActions = rowConstraints.a;
        // Throws rather than building a pane with more actions than the host allows.
        if (size > maxActions) {
            throw new IllegalArgumentException("The number of actions on the pane exceeded the supported max of " + maxActions);
        }
        rowConstraints.a(pane.getRows());
        r.b_2.m.a(pane.getActions());
        return new PaneTemplate(template);
    }

    /**
     * special names the command the click sends ("open", "close" or "stop").
     */
    public final Action createAction(int title, final String special) {
        androidx.car.app.model.a_2 builder = new androidx.car.app.model.a_2();
        final Context c = b;
        String text = c.getString(title);
        Objects.requireNonNull(text);
        builder.a = CarText.create(text);
        builder.c = OnClickDelegateImpl.create(new PollActionListener(this, c, special, 0));
        return builder.a();
    }
}
