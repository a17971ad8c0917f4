/*
 * Builds a car pane for one gate. It shows an info row, open and close actions on the pane, and a
 * stop action in the action strip. stateSignature fetches the connection state and this device's
 * status bytes into fields and returns a string of the home id and status hex, which onGetTemplate
 * then renders. Every action comes from createAction, which binds a keyword to a
 * PollActionListener.
 */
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
import androidx.car.app.model.constraints.ActionsConstraints;
import androidx.car.app.model.constraints.CarIconConstraints;
import androidx.car.app.model.constraints.CarTextConstraints;
import androidx.car.app.model.constraints.RowListConstraints;

import com.elnenor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/** Screen with the open, close and stop buttons of one gate. */
class CarGateScreen extends CarPollScreen {
    public final CarDevice device;
    /**
     * Null until a status is known for this device.
     */
    public byte[] status = null;
    public CarState state = new CarState();

    public CarGateScreen(CarContext carContext, CarDevice device) {
        super(carContext);
        this.device = device;
    }

    @Override
    public final String stateSignature() {
        state = LtCar.state();
        // Only this gate's status is requested, by its name.
        status = (byte[]) LtCar.statuses(Collections.singletonList(device.name)).get(device.name);
        // Example: home id 3 with status {0x01} gives "3|" followed by the hex of that byte; with
        // no status it gives "3|-".
        return state.homeId + "|" + (status == null ? "-" : LtCar.hexOf(status));
    }

    @Override
    public final Template onGetTemplate() {
        Context c = getCarContext();
        String stateText = CarIcons.describeStatus(c, device, status);
        // While disconnected, the connection text replaces the gate status.
        if (!state.isConnected()) {
            stateText = c.getString(CarPollScreen.isStale() ? R.string.car_no_connection
                                              : R.string.car_connecting);
        }
        Row.Builder row = new Row.Builder();
        row.setTitle(device.label);
        CarIcon icon = CarIcons.toCarIcon(c, CarIcons.iconFor(null, device));
        CarIconConstraints.IMAGE.validateOrThrow(icon);
        row.image = icon;
        row.imageType = 1;
        if (!device.address.isEmpty()) row.addText(device.address);
        // describeStatus may return null, in which case the row has only the label and address.
        if (stateText != null) row.addText(stateText);
        Pane.Builder list = new Pane.Builder();
        Row item = row.build();
        ArrayList rows = list.rows;
        rows.add(item);
        list.actions.add(createAction(R.string.car_open, "open"));
        list.actions.add(createAction(R.string.car_close, "close"));
        // The row added just above means `rows` is never empty here.
        if (rows.size() <= 0) {
            throw new IllegalStateException("The pane is set to loading but is not empty, or vice versa");
        }
        Pane pane = new Pane(list);
        PaneTemplate.Builder template = new PaneTemplate.Builder();
        template.pane = pane;
        String title = device.label;
        Objects.requireNonNull(title);
        CarText titleText = template.title = CarText.create(title);
        CarTextConstraints.PANE_TITLE.validateOrThrow(titleText);
        Action back = Action.BACK;
        Objects.requireNonNull(back);
        ActionsConstraints.HEADER.validateOrThrow(Collections.singletonList(back));
        template.headerAction = back;
        ActionStrip.Builder stripBuilder = new ActionStrip.Builder();
        stripBuilder.addAction(createAction(R.string.car_stop, "stop"));
        if (stripBuilder.actions.isEmpty()) {
            throw new IllegalStateException("Action strip must contain at least one action");
        }
        ActionStrip strip = new ActionStrip(stripBuilder);
        ActionsConstraints.STRIP.validateOrThrow(strip.getActions());
        template.actionStrip = strip;
        RowListConstraints rowConstraints = RowListConstraints.PANE;
        // The pane carries two actions, open and close; more than
        // RowListConstraints.PANE.maxActions would throw.
        int size = pane.getActions().size();
        int maxActions = rowConstraints.maxActions;
        if (size > maxActions) {
            throw new IllegalArgumentException("The number of actions on the pane exceeded the supported max of " + maxActions);
        }
        rowConstraints.validateOrThrow(pane.getRows());
        ActionsConstraints.BODY.validateOrThrow(pane.getActions());
        return new PaneTemplate(template);
    }

    /**
     * `special` is the keyword handed to PollActionListener along with mode 0, and becomes the
     * action's click behaviour.
     */
    public final Action createAction(int title, final String special) {
        Action.Builder builder = new Action.Builder();
        final Context c = getCarContext();
        String text = c.getString(title);
        Objects.requireNonNull(text);
        builder.title = CarText.create(text);
        builder.onClickDelegate = OnClickDelegateImpl.create(new PollActionListener(this, c, special, 0));
        return builder.build();
    }
}
