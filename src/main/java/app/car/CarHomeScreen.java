/*
 * Builds the car head unit's home screen as a grid of the configured buttons, each tile showing
 * its device's name and status. On each poll, stateKey() reads the engine state, the button list,
 * the devices and the device statuses into fields and returns a key made from them.
 * onGetTemplate() then builds the template only from those fields, so stateKey() must run before
 * it. The result is a loading template, an empty grid with a message, or up to the host's grid
 * limit of tiles. CarPollScreen runs the polling while the screen is started.
 */
package app.car;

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

class CarHomeScreen extends CarPollScreen
{
   public DeviceStatus state;
   public List<ButtonConfig> buttons;
   public LinkedHashMap<String, CarDevice> devices;

   public Map<String, byte[]> statuses;

   public CarHomeScreen(CarContext carContext)
   {
      super(carContext);
   }

   /**
    * Builds a key from every input onGetTemplate() reads (state, buttons, device count, statuses) and caches
    * those inputs in fields for onGetTemplate(), so this must run before it on each poll.
    */
   @Override public final String stateKey()
   {
      state = LtCar.state();

      StringBuilder sb = new StringBuilder();
      sb.append(state.flags);
      sb.append('|');
      sb.append(state.type);
      sb.append('|');
      // The 15-second flag is part of the key, so the key changes when that window ends, and the
      // title and loading choice change with it.
      sb.append(isRecentlyAcquired());
      sb.append('|');
      // A flags value of -1 means the state could not be parsed; buttons is nulled so onGetTemplate() can tell
      // this case apart.
      if (state.flags == -1)
      {
         buttons = null;
         return sb.toString(); // no engine, no point to fetch
      }

      // This can be null when the engine returns nothing; the loop is then skipped and the status
      // query gets no addresses of its own.
      buttons = LtCar.buttons(getCarContext());
      devices = LtCar.devices();

      ArrayList<String> addrs = new ArrayList<>();
      if (buttons != null)
         for (ButtonConfig c : buttons)
         {
            sb.append(c.label);
            sb.append(c.deviceId);
            sb.append(c.command);
            sb.append(c.icon);
            // The shown name and protected flag of the button's device enter the key too.
            CarDevice dev = devices.get(c.deviceId);
            if (dev != null)
               sb.append(dev.name).append(dev.protectedDevice);
            sb.append(';');
            // Buttons with no device are kept in the key but left out of the status query.
            if (!c.deviceId.isEmpty())
               addrs.add(c.deviceId);
         }
      // This call also records these addresses as the car's current demand, and the map holds only
      // these addresses.
      statuses = LtCar.statuses(addrs);
      // The device count enters the key, so adding or removing a device changes it.
      sb.append(devices.size());
      sb.append('|');
      for (Map.Entry<String, byte []> e : statuses.entrySet())
      {
         sb.append(e.getKey());
         sb.append('=');
         // An unknown status is written as "-", which can never equal a hex string, so a change
         // between unknown and known changes the key.
         sb.append(e.getValue() == null ? "-" : LtCar.hexOf(e.getValue()));
         sb.append(';');
      }
      return sb.toString();
   }

   /**
    * Reads state, buttons, devices and statuses exactly as the last stateKey() left them; if
    * stateKey() has not run yet, state is null and this fails.
    */
   @Override public final Template onGetTemplate()
   {
      GridTemplate.Builder B = new GridTemplate.Builder();

      String title;
      if (state.type.isEmpty())
         title = getCarContext().getString(R.string.app_name);
      else
         title = state.type;
      // With no flag set, the title gets "connecting" for the first 15 seconds after acquire and
      // "no connection" after that, for example "Home · connecting".
      if (!state.isFlagged())
         if (!isRecentlyAcquired())
            title += " \u00b7 " + getCarContext().getString(R.string.car_connecting);
         else
            title += " \u00b7 " + getCarContext().getString(R.string.car_no_connection);
      Objects.requireNonNull(title);
      CarText titleText = B.title = CarText.create(title);
      CarTextConstraints.TITLE.validateOrThrow(titleText);

      Action headerAction = Action.APP_ICON;
      ActionsConstraints.HEADER.validateOrThrow(Collections.singletonList(headerAction));
      B.headerAction = headerAction;

      ActionStrip.Builder strip = new ActionStrip.Builder();
      Action.Builder favorites = new Action.Builder();
      String favoritesTitle = getCarContext().getString(R.string.car_favorites);
      Objects.requireNonNull(favoritesTitle);
      favorites.title = CarText.create(favoritesTitle);
      CarIcon star = Actions.letterIcon(getCarContext(), R.drawable.car_ic_star);
      CarIconConstraints.ACTION_ICON.validateOrThrow(star);
      favorites.icon = star;
      favorites.onClickDelegate = OnClickDelegateImpl.create(new NavigationClick(this, getCarContext(), 0));
      strip.addAction(favorites.build());
      if (strip.actions.isEmpty())
         throw new IllegalStateException("Action strip must contain at least one action");
      ActionStrip actionStrip = new ActionStrip(strip);
      ActionsConstraints.STRIP.validateOrThrow(actionStrip.getActions());
      B.actionStrip = actionStrip;

      if (buttons == null)
      {
         // An unparsed state, or the first 15 seconds after acquire, shows a spinner instead of a
         // grid.
         if (state.flags == -1 || !isRecentlyAcquired())
         {
            B.loading = true;
            return B.a();
         }
         // This replaces the null field with an empty list until the next stateKey() sets it
         // again.
         buttons = new ArrayList<>(); // empty grid shows the no-home or unreachable message
      }

      ItemList.Builder rb = new ItemList.Builder();

      // With no home type the empty grid says there is no home; with a type it says the home is
      // unreachable.
      String emptyMessage = getCarContext().getString(state.type.isEmpty() ? R.string.car_no_home : R.string.car_unreachable);
      Objects.requireNonNull(emptyMessage);
      rb.noItemsMessage = CarText.create(emptyMessage);

      // the host's grid limit is only asked from API level 2 on
      int limit;
      try
      {
         int apiLevel = getCarContext().getCarAppApiLevel();
         // A level of 0 throws, and the catch below then falls back to 6.
         if (apiLevel == 0)
            throw new IllegalStateException("Car App API level hasn't been established yet");
         if (apiLevel >= 2)
            limit = Math.max(1,
                  getCarContext().getCarService(ConstraintManager.class).getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_GRID));
         else
            limit = 6;
      }
      catch (Throwable e)
      {
         // Any failure, such as a missing constraint service, uses 6 tiles.
         limit = 6;
      }
      // For example, a host limit of 4 with MAX_BUTTONS 6 gives 4 tiles, and the fifth and sixth
      // buttons are not shown.
      int maxItems = Math.min(LtCar.MAX_BUTTONS, limit);
      for (int i = 0; i < buttons.size() && i < maxItems; i++)
      {
         ButtonConfig c = buttons.get(i);
         CarDevice dev = devices.get(c.deviceId);
         GridItem.Builder d = new GridItem.Builder();

         // An empty label falls back to the device name, or to "?" when the device is unknown; a
         // device with an empty name makes the check below throw.
         String label = c.label.isEmpty() ? (dev != null ? dev.name : "?") : c.label;
         Objects.requireNonNull(label);
         CarText labelText = CarText.create(label);
         if (labelText.isEmpty())
            throw new IllegalArgumentException("The title cannot be null or empty");
         CarTextConstraints.TITLE.validateOrThrow(labelText);
         d.title = labelText;
         CarIcon image = Actions.letterIcon(getCarContext(), Actions.iconFor(c.icon, dev));
         CarIconConstraints.IMAGE.validateOrThrow(image);
         d.image = image;

         d.onClickDelegate = OnClickDelegateImpl.create(new ActionClick(this, c, dev, 1));

         String text;
         // The subtitle is "none" for an unassigned button, the device status (or the protected
         // text) for a known device, nothing when no devices are known, and "?" otherwise.
         if (c.deviceId.isEmpty())
            text = getCarContext().getString(R.string.car_none);
         else if (dev != null)
         {
            text = Actions.statusText(getCarContext(), dev, statuses.get(c.deviceId));
            if (dev.protectedDevice) // overrides any actual state
               text = getCarContext().getString(R.string.car_protected_short);
         }
         else if (devices.isEmpty())
            text = null; // no devices known
         else
            text = "?";  // saved device missing from the engine
         // A null or empty subtitle leaves the tile with just a title and an image.
         if (text != null && !text.isEmpty())
         {
            CarText subText = d.text = CarText.create(text);
            CarTextConstraints.TILE_TEXT.validateOrThrow(subText);
         }

         if (d.title == null)
            throw new IllegalStateException("A title must be set on the grid item");
         if (d.image == null)
            throw new IllegalStateException("When a grid item is loading, the image must not be set and vice versa");
         rb.items.add(new GridItem(d));
      }

      B.itemList = rb.build();
      return B.a();
   }
}
