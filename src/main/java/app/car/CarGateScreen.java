/*
 * Shows one gate device as a pane template, with open and close in the pane and stop in the action
 * strip. stateKey reads the link state and this device's status bytes into fields and returns a
 * key made from them. onGetTemplate renders from those fields, replacing the status text with a
 * connection note whenever the link is not flagged. Every button is built by actionFor, which
 * attaches an ActionClick carrying the action key "open", "close" or "stop".
 */
package app.car;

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

/** A gate screen: open and close in the pane, stop in the action strip. The
 *  device status is polled while the screen shows. */
class CarGateScreen extends CarPollScreen {

    /**
     * The device this screen controls; fixed for the life of the screen.
     */
    public final CommandEntry device;
    /**
     * This device's latest status bytes from stateKey, or null when none were returned.
     */
    public byte[] status = null;
    public DeviceStatus st = new DeviceStatus();

    public CarGateScreen(CarContext ctx,
            CommandEntry dev) {
        super(ctx); this.device = dev;
    }

    @Override
    public final Template onGetTemplate() {
        Context carContext = getCarContext();
        String status = CarHelper.statusText(
                carContext, device, this.status);
        // When the link is not flagged, the device status is replaced by the no-connection text if
        // recently acquired, and by the connecting text otherwise.
        if (!st.isFlagged())
            status = carContext.getString(
                    CarPollScreen.isRecentlyAcquired()
                    ? R.string.car_no_connection
                    : R.string.car_connecting);
        Row.Builder info = new Row.Builder();
        info.setTitle(device.name);
        CarIcon icon = CarHelper.carIcon(carContext,
                CarHelper.iconResource(null, device));
        CarIconConstraints.IMAGE.validateOrThrow(icon);
        info.image = icon;
        info.imageType = 1;
        if (!device.detail.isEmpty())
            info.addText(device.detail);
        if (status != null)
            info.addText(status);
        Pane.Builder paneBuilder = new Pane.Builder();
        Row row = info.build();
        // The pane holds one row: the device name and icon, plus the detail and status lines when
        // present.
        ArrayList rows = paneBuilder.rows;
        rows.add(row);
        paneBuilder.actions.add(actionFor(
                R.string.car_open,
                "open"));
        paneBuilder.actions.add(actionFor(
                R.string.car_close,
                "close"));
        if (rows.size() <= 0)
            throw new IllegalStateException("The pane is set to loading but is not empty, or vice versa");
        Pane pane = new Pane(paneBuilder);
        PaneTemplate.Builder template = new PaneTemplate.Builder();
        template.pane = pane;
        String title = device.name;
        Objects.requireNonNull(title);
        CarText titleText = template.title = CarText.create(title);
        CarTextConstraints.PANE_TITLE.validateOrThrow(titleText);
        Action back = Action.BACK;
        Objects.requireNonNull(back);
        ActionsConstraints.HEADER.validateOrThrow(Collections.singletonList(back));
        template.headerAction = back;
        ActionStrip.Builder stripBuilder = new ActionStrip.Builder();
        stripBuilder.addAction(actionFor(
                R.string.car_stop,
                "stop"));
        if (stripBuilder.actions.isEmpty())
            throw new IllegalStateException("Action strip must contain at least one action");
        ActionStrip strip = new ActionStrip(stripBuilder);
        ActionsConstraints.STRIP.validateOrThrow(strip.getActions());
        template.actionStrip = strip;
        RowListConstraints paneLimits = RowListConstraints.PANE;
        // The pane's actions are checked against the PANE row-list limit before the rows and body
        // actions are validated; any violation throws out of onGetTemplate.
        int size = pane.getActions().size();
        int maxActions = paneLimits.maxActions;
        if (size > maxActions)
            throw new IllegalArgumentException("The number of actions on the pane exceeded the supported max of " + maxActions);
        paneLimits.validateOrThrow(pane.getRows());
        ActionsConstraints.BODY.validateOrThrow(pane.getActions());
        return new PaneTemplate(template);
    }

    @Override
    public final String stateKey() {
        // The key is the flags, then "|", then the status as hex or "-" when none; for example,
        // flags 1 with no status gives "1|-".
        st = LtCar.state();
        status = (byte[]) LtCar.statuses(
                Collections.singletonList(device.id))
                .get(device.id);
        return st.flags + "|"
                + (status == null ? "-" : LtCar.hexOf(status));
    }

    /**
     * Builds a titled action whose click hands the key, such as "open" or "stop", to an
     * ActionClick bound to this screen with mode 0.
     */
    public final Action actionFor(int res, String key) {
        Action.Builder builder = new Action.Builder();
        Context carContext = getCarContext();
        String title = carContext.getString(res);
        Objects.requireNonNull(title);
        builder.title = CarText.create(title);
        builder.onClickDelegate = OnClickDelegateImpl.create(new ActionClick(
                this, carContext, key, 0));
        return builder.build();
    }
}
