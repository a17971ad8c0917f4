package app.car;

import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.OnCheckedChangeDelegateImpl;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.Row;
import androidx.car.app.model.Toggle;
import androidx.car.app.model.n0_2;
import androidx.car.app.model.x0_2;
import androidx.car.app.model.y0_2;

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

    public DeviceStatus st = new DeviceStatus();
    public final ArrayList<CommandEntry> favorites = new ArrayList<>();
    public Map<String, byte[]> statuses = new LinkedHashMap<>();
    public boolean hasDevices = false;

    public CarFavoritesScreen(androidx.car.app.t_2 ctx) {
        super(ctx);
    }

    @Override
    public final x0_2 k() {
        androidx.car.app.t_2 carContext = b;
        String title = carContext.getString(R.string.car_favorites);
        if (!st.isFlagged())
            title += " · " + carContext.getString(CarPollScreen.isRecentlyAcquired()
                    ? R.string.car_no_connection : R.string.car_connecting);
        androidx.car.app.model.u_2 b = new androidx.car.app.model.u_2();
        Objects.requireNonNull(title);
        CarText titleText = b.d = CarText.create(title);
        r.e_2.e.b(titleText);
        Action back = Action.BACK;
        Objects.requireNonNull(back);
        r.b_2.l.a(Collections.singletonList(back));
        b.e = back;
        // With no devices and no recent acquire, the template is set to loading instead of showing
        // an empty list.
        if (!hasDevices) {  // no devices known yet — show loading, not "empty"
            b.a = true;
            return b.a();
        }

        androidx.car.app.model.r_2 list = new androidx.car.app.model.r_2();
        // The unreachable text is used only when the link is down after a recent acquire;
        // otherwise an empty list means no favorites.
        String emptyText = carContext.getString(
                !st.isFlagged() && CarPollScreen.isRecentlyAcquired()
                ? R.string.car_unreachable
                : R.string.car_no_favorites);
        Objects.requireNonNull(emptyText);
        list.e = CarText.create(emptyText);
        // Six rows unless the host reports its own limit, kept at 1 or more; any failure while
        // asking keeps six.
        int limit = 6;
        try {
            // The API level must be known before constraints can be queried; the throw lands in
            // the catch below, keeping the default.
            if (carContext.d == 0)
                throw new IllegalStateException("Car App API level hasn't been established yet");
            if (carContext.d >= 2) {
                int rowsLimit = ((androidx.car.app.constraints.b_2) carContext.b(
                        androidx.car.app.constraints.b_2.class)).a(0);
                limit = Math.max(1, rowsLimit);
            }
        } catch (Throwable ignored) {}
        for (int i = 0; i < favorites.size() && i < limit; i++) {
            CommandEntry dev = favorites.get(i);
            byte[] val = statuses.get(dev.id);
            n0_2 rb = new n0_2();
            // Rows fall back to the device id when the name is empty.
            rb.c(dev.name.isEmpty() ? dev.id : dev.name);
            CarIcon icon = CarHelper.carIcon(carContext,
                    CarHelper.iconResource(null, dev));
            r.d_2.b.b(icon);
            rb.c = icon;
            rb.j = 1;
            // Second line: the device detail, then the protected mark, the
            // script mark or the status text.
            String status = CarHelper.statusText(carContext, dev, val);
            String second = dev.detail;
            // The protected mark outranks the script mark, which outranks the status; status shows
            // only for toggles and sensors.
            if (dev.locked)
                second = (second.isEmpty() ? "" : second + " · ")
                        + carContext.getString(R.string.car_protected_short);
            else if (dev.isScript())
                second = (second.isEmpty() ? "" : second + " · ")
                        + carContext.getString(R.string.car_script);
            else if (status != null && (dev.isToggle() || dev.isSensor()))
                second = (second.isEmpty() ? "" : second + " · ") + status;
            if (!second.isEmpty())
                rb.a(second);

            Row row;
            // Protected devices only navigate on tap, whatever their kind.
            if (dev.locked) {
                rb.g = OnClickDelegateImpl.create(new NavigationClick(
                        carContext, dev));
                row = rb.b();
            } else if (dev.isToggle()) {
                rb.i = true;  // browsable
                rb.g = OnClickDelegateImpl.create(new ToggleActionClick(
                        this, carContext, dev, 0));
                row = rb.b();
            } else if (dev.isScript()) {
                rb.g = OnClickDelegateImpl.create(new ToggleActionClick(
                        carContext, this, dev));
                row = rb.b();
            } else if (!dev.isSensor() && !dev.isToggle()
                    && !dev.isScript() && !dev.isSensor()
                    && !dev.type.equals("rtsp")
                    && !dev.type.equals("virtual")) {
                if (dev.oneShot) {
                    rb.g = OnClickDelegateImpl.create(new ToggleActionClick(
                            this, carContext, dev, 2));
                    row = rb.b();
                } else {
                    FavoriteRow listener = new FavoriteRow(carContext, this, dev);
                    y0_2 toggle = new y0_2();
                    toggle.a = OnCheckedChangeDelegateImpl.create(listener);
                    // Checked when bit 0 of the first status byte is set; a missing or empty
                    // status reads as off.
                    toggle.b = val != null && val.length > 0
                            && (val[0] & 1) != 0;
                    rb.f = new Toggle(toggle);
                    row = rb.b();
                }
            } else {
                row = rb.b();
            }
            list.a.add(row);
        }
        b.b = list.a();
        b.c.clear();
        return b.a();
    }

    @Override
    public final String stateKey() {
        // The state and favorites are reloaded here, and k() reads the fields filled in by this
        // call.
        st = LtCar.state();
        StringBuilder key = new StringBuilder();
        // The key joins flags, recent-acquire flag, favorite ids and hex statuses, so any change
        // in them gives a different key.
        key.append(st.flags).append('|').append(CarPollScreen.isRecentlyAcquired()).append('|');
        favorites.clear();
        LinkedHashMap<String, CommandEntry> devs = LtCar.devices();
        ArrayList<String> uids = new ArrayList<>();
        for (String uid : LtCar.favorites()) {
            CommandEntry dev = devs.get(uid);
            // Favorites not among the known devices are skipped and take no row.
            if (dev == null) continue;  // not among the known devices
            favorites.add(dev);
            uids.add(uid);
            key.append(uid).append(';');
        }
        // A recent acquire counts as having devices, so the list is not left loading while the
        // link is down.
        hasDevices = !devs.isEmpty() || CarPollScreen.isRecentlyAcquired();
        statuses = LtCar.statuses(uids);
        for (Map.Entry<String, byte[]> e : statuses.entrySet())
            key.append(e.getKey()).append('=')
               .append(e.getValue() == null ? "-" : LtCar.hexOf(e.getValue()))
               .append(';');
        return key.toString();
    }
}
