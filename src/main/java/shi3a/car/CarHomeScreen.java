/*
 * Builds the car home grid from fields that stateSignature() fills; until the first poll the state
 * is empty, so a template asked before it shows the loading grid. stateSignature() reads the home state, the user shortcuts and the device table
 * from LtCar. It keeps only shortcuts whose device is known, and falls back to favorite or typed
 * devices when none remain. It then fetches their statuses and folds everything into one string.
 * onGetTemplate() turns those fields into a titled grid: a loading form while shortcuts are
 * missing, a message list for a disabled home, the fallback tiles, or the shortcuts capped by the
 * head unit's grid limit.
 */
package shi3a.car;

import androidx.car.app.CarContext;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.GridItem;
import androidx.car.app.model.GridTemplate;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.Template;
import androidx.car.app.model.constraints.ActionsConstraints;
import androidx.car.app.model.constraints.CarIconConstraints;
import androidx.car.app.model.constraints.CarTextConstraints;

import com.elnenor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The Car home screen: a grid of the shortcuts configured by user, or of the favorites of the
 * active home when none is left.
 */
class CarHomeScreen extends CarPollScreen
{
    /** The statuses of the displayed devices, by address. */
    public Map<String, byte[]> m_Statuses;

    /** The shortcuts configured by user, or <code>null</code> when the engine returned none. */
    public ArrayList<CarButton> m_Buttons;

    /** The devices of the active home, by address. */
    public LinkedHashMap<String, CarDevice> m_Devices;

    /** The devices shown when no shortcut is left. */
    public ArrayList<CarDevice> m_Tiles;

    /** The state of the active home, read by stateSignature(). */
    public CarState m_State = new CarState();

    /**
     * Constructor.
     *
     * @param session The car context.
     */
    public CarHomeScreen(CarContext session)
    {
        super(session);
    }


    /**
     * Returns the grid of the shortcuts of the home, or of its favorites, scripts, gates and
     * lamps when no shortcut is left.
     *
     * @return The template.
     */
    @Override
    @SuppressWarnings("deprecation")
    public final Template onGetTemplate()
    {
        GridTemplate.Builder builder = new GridTemplate.Builder();
        CarState state = m_State;
        CarContext session = getCarContext();

        String title;

        // A readable but disabled home gets the plain app name and a message list instead of the
        // grid; with homeId -1 the home name and connection suffix are still used.
        if (state.homeId != -1 && !state.enabled)
            title = session.getString(R.string.app_name);
        else
        {
            title = state.homeName.isEmpty() ? session.getString(R.string.app_name) : state.homeName;

            if (!state.isConnected())
            {
                // Disconnection is only called out after STALE (15 s) since the engine was
                // acquired; e.g. 8 s after acquiring, a home named Flat gets the connecting
                // suffix, and at 20 s the no-connection suffix.
                if (!CarPollScreen.isStale())
                    title = title + " \u00B7 " + session.getString(R.string.car_connecting);
                else
                    title = title + " \u00B7 " + session.getString(R.string.car_no_connection);
            }
        }

        Objects.requireNonNull(title);

        CarText titleText = builder.title = CarText.create(title);

        CarTextConstraints.TITLE.validateOrThrow(titleText);

        Action headerAction = Action.APP_ICON;

        ActionsConstraints.HEADER.validateOrThrow(Collections.singletonList(headerAction));

        builder.headerAction = headerAction;

        // Same test as the title: a disabled home returns here with only the no-home message and
        // no action strip.
        if (state.homeId != -1 && !state.enabled)
        {
            ItemList.Builder list = new ItemList.Builder();
            String message = session.getString(R.string.car_no_home);

            Objects.requireNonNull(message);

            list.noItemsMessage = CarText.create(message);

            builder.itemList = list.build();

            return builder.build();
        }

        // The favorites action is built before the shortcut checks, so every grid form below, the
        // loading one included, carries it.
        ActionStrip.Builder strip = new ActionStrip.Builder();
        Action.Builder favorites = new Action.Builder();
        String favoritesTitle = session.getString(R.string.car_favorites);

        Objects.requireNonNull(favoritesTitle);

        favorites.title = CarText.create(favoritesTitle);

        CarIcon favoritesIcon = CarIcons.toCarIcon(session, R.drawable.car_ic_star);

        CarIconConstraints.ACTION_ICON.validateOrThrow(favoritesIcon);

        favorites.icon = favoritesIcon;
        favorites.onClickDelegate = OnClickDelegateImpl.create(new ActionDelegate(this, session, 0));

        strip.addAction(favorites.build());

        if (strip.actions.isEmpty())
            throw new IllegalStateException("Action strip must contain at least one action");

        ActionStrip actionStrip = new ActionStrip(strip);

        ActionsConstraints.STRIP.validateOrThrow(actionStrip.getActions());

        builder.actionStrip = actionStrip;

        // No shortcuts from the engine: keep loading until the engine is reported unreachable.
        if (m_Buttons == null)
        {
            // With no readable home the screen keeps loading however long ago the engine was
            // acquired; with a home, only the first STALE period is spent loading.
            if (state.homeId == -1 || !CarPollScreen.isStale())
            {
                builder.loading = true;

                return builder.build();
            }
            // Unreachable: show the grid with its message instead of loading forever.
            m_Buttons = new ArrayList<>();
        }

        ItemList.Builder list = new ItemList.Builder();
        // The message depends on the connection alone: connected means no usable shortcuts,
        // otherwise the engine is treated as unreachable.
        String message = session.getString(state.isConnected() ? R.string.car_no_buttons : R.string.car_unreachable);

        Objects.requireNonNull(message);

        list.noItemsMessage = CarText.create(message);

        // The grid limit of the head unit, when it can tell it.
        int maxButtons;

        // Level 0 is thrown and caught right here, so an unestablished level, level 1 or any
        // failure of the constraint query all give 6; from level 2 the reported limit is used,
        // raised to at least 1.
        try
        {
            int apiLevel = session.getCarAppApiLevel();

            if (apiLevel == 0)
                throw new IllegalStateException("Car App API level hasn't been established yet");

            if (apiLevel >= 2)
                maxButtons = Math.max(1, session.getCarService(ConstraintManager.class).getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_GRID));
            else
                maxButtons = 6;
        }
        catch (Throwable cause)
        {
            maxButtons = 6;
        }

        CarIconConstraints imageConstraints = CarIconConstraints.IMAGE;

        // Empty means stateSignature() dropped every shortcut, or the stale branch above replaced
        // null; m_Tiles then holds the fallback devices, possibly none.
        if (m_Buttons.isEmpty())
        {
            // Fallback: the favorites, scripts, gates and lamps of the home, tapped to act,
            // capped by the grid limit of the head unit.
            for (int i = 0; i < m_Tiles.size() && i < maxButtons; i++)
            {
                CarDevice device = m_Tiles.get(i);

                GridItem.Builder item = new GridItem.Builder();

                // The label falls back to the device name when the engine gave an empty label.
                item.setTitle(device.label.isEmpty() ? device.name : device.label);

                CarIcon icon = CarIcons.toCarIcon(session, CarIcons.iconFor(null, device));

                imageConstraints.validateOrThrow(icon);

                item.image = icon;

                // Statuses are looked up by device.name because stateSignature() queried tiles
                // under that key; scripts show a fixed caption instead.
                String status = device.isScript() ? session.getString(R.string.car_script) : CarIcons.describeStatus(session, device, m_Statuses.get(device.name));

                // A null or empty status is not set on the item.
                if (status != null && !status.isEmpty())
                {
                    CarText text = item.text = CarText.create(status);

                    CarTextConstraints.TILE_TEXT.validateOrThrow(text);
                }

                if (device.isGate())
                    item.onClickDelegate = OnClickDelegateImpl.create(new HomeActionListener(this, session, device));
                else
                    item.onClickDelegate = OnClickDelegateImpl.create(new HomeActionListener(this, device, session));

                list.items.add(item.build());
            }

            builder.itemList = list.build();

            return builder.build();
        }

        // Shortcuts, unlike tiles, are also capped at LtCar.MAX_BUTTONS: a head-unit limit of 12
        // shows 6 shortcuts but up to 12 tiles, and a limit of 4 shows 4 of either.
        maxButtons = Math.min(LtCar.MAX_BUTTONS, maxButtons);

        for (int i = 0; i < m_Buttons.size() && i < maxButtons; i++)
        {
            CarButton button = m_Buttons.get(i);
            // Null when the device table was empty during filtering, since the filter then keeps
            // any shortcut naming a device id.
            CarDevice device = m_Devices.get(button.deviceId);

            GridItem.Builder item = new GridItem.Builder();

            // The shortcut name wins, else the device label, else ? when the device is unknown.
            item.setTitle(button.name.isEmpty() ? device != null ? device.label : "?" : button.name);

            CarIcon icon = CarIcons.toCarIcon(session, CarIcons.iconFor(button.type, device));

            imageConstraints.validateOrThrow(icon);

            item.image = icon;

            item.onClickDelegate = OnClickDelegateImpl.create(new PollActionListener(this, button, device, 1));

            String status = device != null ? CarIcons.describeStatus(session, device, m_Statuses.get(button.deviceId)) : null;

            // Protected devices show the short protected text in place of their status.
            if (device != null && device.protectedState)
                status = session.getString(R.string.car_protected_short);

            if (status != null && !status.isEmpty())
            {
                CarText text = item.text = CarText.create(status);

                CarTextConstraints.TILE_TEXT.validateOrThrow(text);
            }

            list.items.add(item.build());
        }

        builder.itemList = list.build();

        return builder.build();
    }


    /**
     * Refreshes the state, the devices and their statuses, and returns a string which
     * identifies everything displayed on screen.
     *
     * @return The signature string.
     */
    @Override
    public final String stateSignature()
    {
        m_State = LtCar.state();

        CarState state = m_State;

        // Header fields come first, so a change of home, name or enabled flag, or crossing the
        // STALE mark, alters the signature even when nothing else moves.
        StringBuilder sb = new StringBuilder()
            .append(state.homeId).append('|')
            .append(state.homeName).append('|')
            .append(state.enabled).append('|')
            .append(CarPollScreen.isStale()).append('|');

        // Reset on every poll, so tiles from an earlier fallback never survive once shortcuts
        // return.
        m_Tiles = new ArrayList<>();

        // For no home or a disabled one, devices and statuses are not fetched, and a null
        // m_Buttons makes onGetTemplate() return early.
        if (state.homeId == -1 || !state.enabled)
        {
            m_Buttons = null;

            return sb.toString();
        }

        List<CarButton> buttons = LtCar.buttons(getCarContext());

        m_Devices = LtCar.devices();

        ArrayList<String> addrs = new ArrayList<>();

        m_Buttons = null;       // null while the engine returns no shortcuts

        if (buttons != null)
        {
            m_Buttons = new ArrayList<>();

            for (CarButton button : buttons)
            {
                // A shortcut is dropped when its device id is empty, or when the device table is
                // non-empty and lacks that id; an empty table keeps every shortcut that names a
                // device.
                if (button.deviceId.isEmpty() || (!m_Devices.isEmpty() && !m_Devices.containsKey(button.deviceId)))
                    continue;

                m_Buttons.add(button);

                sb
                    .append(button.name)
                    .append(button.deviceId)
                    .append(button.channel)
                    .append(button.type);

                // The shown label and protected flag of the shortcut's device change the signature too.
                CarDevice shown = m_Devices.get(button.deviceId);
                if (shown != null)
                    sb.append(shown.label).append(shown.protectedState);
                sb.append(';');

                addrs.add(button.deviceId);
            }

            // The fallback runs only when the engine returned shortcuts but none survived the
            // filter; a null list leaves m_Tiles empty.
            if (m_Buttons.isEmpty())
            {
                LinkedHashMap<String, CarDevice> devices = m_Devices;
                ArrayList<CarDevice> tiles = new ArrayList<>();

                for (String addr : LtCar.favorites())
                {
                    CarDevice device = devices.get(addr);

                    if (device != null && (device.isScript() || device.isGate() || device.canControl()))
                        tiles.add(device);
                }

                if (tiles.isEmpty())
                {
                    // No usable favorites - scripts first, then gates, then lamps.
                    for (int pass = 0; pass < 3; pass++)
                    {
                        for (CarDevice device : devices.values())
                        {
                            // Each pass walks the device table in its order; the third takes
                            // controllable devices whose type contains lamp, and protected devices
                            // are skipped in every pass.
                            boolean wanted = pass == 0 ? device.isScript() : pass == 1 ? device.isGate() : device.canControl() && device.type.contains("lamp");

                            if (wanted && !device.protectedState)
                                tiles.add(device);
                        }
                    }
                }

                m_Tiles = tiles;

                for (CarDevice device : tiles)
                {
                    sb.append(device.name).append(device.label).append(device.protectedState).append(';');

                    addrs.add(device.name);
                }
            }
        }

        // Only shortcut and tile addresses are queried, and the map is keyed by those addresses.
        m_Statuses = LtCar.statuses(addrs);

        // The device count changes the signature when devices are added or removed, even if no
        // shown item changes; statuses print as hex, or - when null.
        sb.append(m_Devices.size()).append('|');

        for (Map.Entry<String, byte[]> entry : m_Statuses.entrySet())
            sb
                .append(entry.getKey())
                .append('=')
                .append(entry.getValue() == null ? "-" : LtCar.hexOf(entry.getValue()))
                .append(';');

        return sb.toString();
    }
}
