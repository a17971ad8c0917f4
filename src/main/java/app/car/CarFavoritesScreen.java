/*
 * Shows the favorite devices as a list template on the car screen, with a tap behaviour and an
 * optional inline toggle chosen per device kind. stateKey reloads the link state, the favorites
 * and their status bytes into fields and returns a key string built from them. onGetTemplate then
 * renders purely from those fields. A link that is not flagged adds a connection note to the
 * title, and the number of rows is capped by the host's list content limit.
 */
package app.car;

import androidx.car.app.CarContext;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.OnCheckedChangeDelegateImpl;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.model.Toggle;
import androidx.car.app.model.constraints.ActionsConstraints;
import androidx.car.app.model.constraints.CarIconConstraints;
import androidx.car.app.model.constraints.CarTextConstraints;

import com.elnenor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** The favorites list. Every favorite is one row with its detail and status
 *  line; what a tap does depends on the kind of device. A lost link marks
 *  the title with "no connection". */
public class CarFavoritesScreen extends CarPollScreen {

    /**
     * Link state; isFlagged() decides whether the title and the empty-list message speak of a lost
     * connection.
     */
    public DeviceStatus st = new DeviceStatus();
    /**
     * Favorites that resolved to known devices, in the order LtCar.favorites() returned them;
     * refilled on every stateKey call.
     */
    public final ArrayList<CommandEntry> favorites = new ArrayList<>();
    /**
     * Raw status bytes per device id, as returned for the current favorites; a value may be null.
     */
    public Map<String, byte[]> statuses = new LinkedHashMap<>();
    /**
     * False shows a loading template instead of an empty list.
     */
    public boolean hasDevices = false;

    public CarFavoritesScreen(CarContext ctx) {
        super(ctx);
    }

    @Override
    public final Template onGetTemplate() {
        CarContext carContext = getCarContext();
        String title = carContext.getString(R.string.car_favorites);
        // When the link is not flagged, the title gets the no-connection text if
        // CarPollScreen.isRecentlyAcquired() is true, and the connecting text otherwise.
        if (!st.isFlagged())
            title += " · " + carContext.getString(CarPollScreen.isRecentlyAcquired()
                    ? R.string.car_no_connection : R.string.car_connecting);
        ListTemplate.Builder b = new ListTemplate.Builder();
        Objects.requireNonNull(title);
        CarText titleText = b.title = CarText.create(title);
        CarTextConstraints.TITLE.validateOrThrow(titleText);
        Action back = Action.BACK;
        Objects.requireNonNull(back);
        ActionsConstraints.HEADER.validateOrThrow(Collections.singletonList(back));
        b.headerAction = back;
        // hasDevices is false only when the device map is empty and the link was not recently
        // acquired.
        if (!hasDevices) {  // no devices known yet — show loading, not "empty"
            b.loading = true;
            return b.build();
        }

        ItemList.Builder list = new ItemList.Builder();
        // The empty message reads unreachable when the link is down and was recently acquired, and
        // no-favorites in every other case.
        String emptyText = carContext.getString(
                !st.isFlagged() && CarPollScreen.isRecentlyAcquired()
                ? R.string.car_unreachable
                : R.string.car_no_favorites);
        Objects.requireNonNull(emptyText);
        list.noItemsMessage = CarText.create(emptyText);
        // Defaults to 6 rows. API level 0 throws straight into the catch, and level 2 or higher
        // asks the ConstraintManager, raising any lower value to at least 1. Any failure keeps 6.
        int limit = 6;
        try {
            if (carContext.getCarAppApiLevel() == 0)
                throw new IllegalStateException("Car App API level hasn't been established yet");
            if (carContext.getCarAppApiLevel() >= 2) {
                int rowsLimit = carContext.getCarService(
                        ConstraintManager.class).getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST);
                limit = Math.max(1, rowsLimit);
            }
        } catch (Throwable ignored) {}
        // Favorites beyond the limit are not shown at all.
        for (int i = 0; i < favorites.size() && i < limit; i++) {
            CommandEntry dev = favorites.get(i);
            byte[] val = statuses.get(dev.id);
            Row.Builder rb = new Row.Builder();
            rb.setTitle(dev.name.isEmpty() ? dev.id : dev.name);
            CarIcon icon = CarHelper.carIcon(carContext,
                    CarHelper.iconResource(null, dev));
            CarIconConstraints.IMAGE.validateOrThrow(icon);
            rb.image = icon;
            rb.imageType = 1;
            // Second line: the device detail, then the protected mark, the
            // script mark or the status text.
            String status = CarHelper.statusText(carContext, dev, val);
            // Second line: the detail, then exactly one of the protected mark, the script mark, or
            // the status text (the last only for toggles and sensors). For example, a toggle with
            // detail "Hall" and status "On" gives "Hall · On".
            String second = dev.detail;
            if (dev.locked)
                second = (second.isEmpty() ? "" : second + " · ")
                        + carContext.getString(R.string.car_protected_short);
            else if (dev.isScript())
                second = (second.isEmpty() ? "" : second + " · ")
                        + carContext.getString(R.string.car_script);
            else if (status != null && (dev.isToggle() || dev.isSensor()))
                second = (second.isEmpty() ? "" : second + " · ") + status;
            if (!second.isEmpty())
                rb.addText(second);

            Row row;
            // The tap handler is chosen by kind, with locked checked first. Toggles get a
            // browsable row using mode 0, scripts the other ToggleActionClick constructor, and
            // one-shot devices mode 2. Other devices outside the sensor, rtsp and virtual kinds
            // get an inline toggle, and those three kinds get a plain row with no click.
            if (dev.locked) {
                rb.onClickDelegate = OnClickDelegateImpl.create(new NavigationClick(
                        carContext, dev));
                row = rb.build();
            } else if (dev.isToggle()) {
                rb.browsable = true;
                rb.onClickDelegate = OnClickDelegateImpl.create(new ToggleActionClick(
                        this, carContext, dev, 0));
                row = rb.build();
            } else if (dev.isScript()) {
                rb.onClickDelegate = OnClickDelegateImpl.create(new ToggleActionClick(
                        carContext, this, dev));
                row = rb.build();
            } else if (!dev.isSensor() && !dev.isToggle()
                    && !dev.isScript() && !dev.isSensor()
                    && !dev.type.equals("rtsp")
                    && !dev.type.equals("virtual")) {
                if (dev.oneShot) {
                    rb.onClickDelegate = OnClickDelegateImpl.create(new ToggleActionClick(
                            this, carContext, dev, 2));
                    row = rb.build();
                } else {
                    FavoriteRow listener = new FavoriteRow(carContext, this, dev);
                    Toggle.Builder toggle = new Toggle.Builder();
                    toggle.onCheckedChangeDelegate = OnCheckedChangeDelegateImpl.create(listener);
                    // Checked only when the first status byte has bit 0 set: {0x03} is checked,
                    // while {0x02}, an empty array or null is unchecked.
                    toggle.checked = val != null && val.length > 0
                            && (val[0] & 1) != 0;
                    rb.toggle = new Toggle(toggle);
                    row = rb.build();
                }
            } else {
                row = rb.build();
            }
            list.items.add(row);
        }
        b.itemList = list.build();
        // Cleared so that the template carries only the single item list built above.
        b.sectionedLists.clear();
        return b.build();
    }

    /**
     * Reloads the state, the favorites and their statuses into the fields that onGetTemplate
     * reads. It returns the flags, the recently-acquired flag, each resolved favorite id, and each
     * status entry as id=hex, or id=- when the value is null. For example, flags 5 with favorites
     * a and b, where a has a status and b has none, gives "5|false|a;b;a=<hex>;b=-;".
     */
    @Override
    public final String stateKey() {
        // The state and favorites are reloaded here, and onGetTemplate() reads the fields filled in by this
        // call.
        st = LtCar.state();
        StringBuilder key = new StringBuilder();
        key.append(st.flags).append('|').append(CarPollScreen.isRecentlyAcquired()).append('|');
        favorites.clear();
        LinkedHashMap<String, CommandEntry> devs = LtCar.devices();
        ArrayList<String> uids = new ArrayList<>();
        for (String uid : LtCar.favorites()) {
            CommandEntry dev = devs.get(uid);
            if (dev == null) continue;  // not among the known devices
            favorites.add(dev);
            uids.add(uid);
            key.append(uid).append(';');
        }
        // Treated as having devices while the link was recently acquired, even when the device map
        // is still empty.
        hasDevices = !devs.isEmpty() || CarPollScreen.isRecentlyAcquired();
        statuses = LtCar.statuses(uids);
        for (Map.Entry<String, byte[]> e : statuses.entrySet())
            key.append(e.getKey()).append('=')
               .append(e.getValue() == null ? "-" : LtCar.hexOf(e.getValue()))
               .append(';');
        return key.toString();
    }
}
