/*
 * Shows the favourite devices on a car screen as a list. stateSignature reads the connection
 * state, the favourite names, the device map and their status bytes into this object's fields, and
 * returns a string built from all of them. onGetTemplate renders from those fields only, so it
 * must run after stateSignature has filled them. Each device row gets a footer and click behaviour
 * chosen from the device's kind: protected, gate, script, switchable or read-only.
 */
package shi3a.car;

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

/**
 * The Favorites tab: lists the devices marked as favourites together with their
 * live state, as toggles or buttons depending on the kind of device.
 */
public class CarFavoritesScreen extends CarPollScreen {
    /**
     * Rebuilt on every stateSignature call, in the order LtCar.favorites returns the names.
     */
    public final ArrayList<CarDevice> favorites = new ArrayList<>();
    /**
     * Status bytes by device name; a null value means no status is known.
     */
    public Map<String, byte[]> statuses = new LinkedHashMap<>();
    public CarState state = new CarState();
    /**
     * Becomes true once the device map is non-empty or the connection is stale, and stays false
     * while the screen is loading.
     */
    public boolean hasDevices = false;

    public CarFavoritesScreen(CarContext carContext) {
        super(carContext);
    }

    @Override
    public final String stateSignature() {
        state = LtCar.state();
        StringBuilder key = new StringBuilder();
        key.append(state.homeId).append('|').append(CarPollScreen.isStale()).append('|');
        favorites.clear();
        LinkedHashMap<String, CarDevice> devices = LtCar.devices();
        ArrayList<String> ids = new ArrayList<>();
        // Favourite names with no matching device are skipped and add nothing to the signature.
        for (String name : LtCar.favorites()) {
            CarDevice device = devices.get(name);
            if (device != null) {
                favorites.add(device);
                ids.add(name);
                key.append(name).append(';');
            }
        }
        // Treating a stale connection as having devices makes the list show the unreachable
        // message instead of loading indefinitely.
        hasDevices = !devices.isEmpty() || CarPollScreen.isStale();
        statuses = LtCar.statuses(ids);
        for (Map.Entry<String, byte[]> e : statuses.entrySet()) {
            // Null status bytes are written as "-", so a device losing its status still changes
            // the string.
            key.append(e.getKey()).append('=')
                .append(e.getValue() == null ? "-" : LtCar.hexOf(e.getValue())).append(';');
        }
        return key.toString();
    }

    @Override
    public final Template onGetTemplate() {
        CarContext c = getCarContext();
        String title = c.getString(R.string.car_favorites);
        // When not connected, the title gets the no-connection suffix if stale and the connecting
        // suffix otherwise.
        if (!state.isConnected()) {
            title += " · " + c.getString(CarPollScreen.isStale() ? R.string.car_no_connection
                                                   : R.string.car_connecting);
        }
        ListTemplate.Builder builder = new ListTemplate.Builder();
        Objects.requireNonNull(title);
        CarText titleText = builder.title = CarText.create(title);
        CarTextConstraints.TITLE.validateOrThrow(titleText);
        Action back = Action.BACK;
        Objects.requireNonNull(back);
        ActionsConstraints.HEADER.validateOrThrow(Collections.singletonList(back));
        builder.headerAction = back;
        if (!hasDevices) {
            // no device list yet: show the loading state
            builder.loading = true;
            return builder.build();
        }
        ItemList.Builder list = new ItemList.Builder();
        // The empty-list message says no favourites unless the connection is both down and stale,
        // in which case it says unreachable.
        String empty = c.getString(state.isConnected() || !CarPollScreen.isStale()
                ? R.string.car_no_favorites : R.string.car_unreachable);
        Objects.requireNonNull(empty);
        list.noItemsMessage = CarText.create(empty);
        // the car limits how many list rows may be shown
        int max;
        // Any failure, including API level 0, falls back to 6 rows. From API level 2, the host's
        // list content limit is used, raised to at least 1.
        try {
            int apiLevel = c.getCarAppApiLevel();
            if (apiLevel == 0) {
                throw new IllegalStateException("Car App API level hasn't been established yet");
            }
            if (apiLevel >= 2) {
                max = Math.max(1,
                        c.getCarService(ConstraintManager.class).getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST));
            } else {
                max = 6;
            }
        } catch (Throwable e) {
            max = 6;
        }
        for (int i = 0; i < favorites.size() && i < max; i++) {
            CarDevice d = favorites.get(i);
            byte[] status = statuses.get(d.name);
            Row.Builder row = new Row.Builder();
            row.setTitle(d.label.isEmpty() ? d.name : d.label);
            CarIcon icon = CarIcons.toCarIcon(c, CarIcons.iconFor(null, d));
            CarIconConstraints.IMAGE.validateOrThrow(icon);
            row.image = icon;
            row.imageType = 1;
            String statusText = CarIcons.describeStatus(c, d, status);
            // The footer is the address plus at most one suffix: protected first, otherwise
            // script, otherwise the status text for gates and sensors. The separator is added only
            // when the address is non-empty, so a protected device with no address shows just the
            // protected text.
            String footer = d.address;
            if (d.protectedState) {
                footer = footer.isEmpty() ? "" : footer + " · ";
                footer += c.getString(R.string.car_protected_short);
            } else if (d.isScript()) {
                footer = footer.isEmpty() ? "" : footer + " · ";
                footer += c.getString(R.string.car_script);
            } else if (statusText != null && (d.isGate() || d.isSensor())) {
                footer = footer.isEmpty() ? "" : footer + " · ";
                footer += statusText;
            }
            if (!footer.isEmpty()) row.addText(footer);
            Row item;
            // Click behaviour follows the same order: protected, gate, script, then controllable
            // non-sensors. Anything else gets a row with no action.
            if (d.protectedState) {
                row.onClickDelegate = OnClickDelegateImpl.create(new ActionDelegate(c, d));
                item = row.build();
            } else if (d.isGate()) {
                // Gate rows are marked browsable, and ToggleClickListener is given mode 0 for
                // them.
                row.browsable = true;
                row.onClickDelegate = OnClickDelegateImpl.create(new ToggleClickListener(this, c, d, 0));
                item = row.build();
            } else if (d.isScript()) {
                row.onClickDelegate = OnClickDelegateImpl.create(new ToggleClickListener(c, this, d));
                item = row.build();
            } else if (!d.isSensor() && d.canControl()) {
                if (d.alert) {
                    // Devices with `alert` set get a click action in mode 2 instead of an on/off
                    // toggle.
                    row.onClickDelegate = OnClickDelegateImpl.create(new ToggleClickListener(this, c, d, 2));
                    item = row.build();
                } else {
                    // on/off switch showing the current state
                    FavoriteRowHolder holder = new FavoriteRowHolder(c, this, d);
                    Toggle.Builder cb = new Toggle.Builder();
                    cb.onCheckedChangeDelegate = OnCheckedChangeDelegateImpl.create(holder);
                    // The switch state is bit 0 of the first status byte, so {0x03} is on, {0x02}
                    // is off, and a null or empty status is off.
                    cb.checked = status != null && status.length > 0 && (status[0] & 1) != 0;
                    row.toggle = new Toggle(cb);
                    item = row.build();
                }
            } else {
                item = row.build();
            }
            list.items.add(item);
        }
        builder.itemList = list.build();
        // Only the single item list is used, so any sectioned lists are cleared before building.
        builder.sectionedLists.clear();
        return builder.build();
    }
}
