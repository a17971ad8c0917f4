package app.car;

import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarText;
import androidx.car.app.model.GridItem;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.x0_2;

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

   public CarHomeScreen(androidx.car.app.t_2 carContext)
   {
      super(carContext);
   }

   /**
    * Builds a key from every input k() reads (state, buttons, device count, statuses) and caches
    * those inputs in fields for k(), so this must run before k() on each poll.
    */
   @Override public final String stateKey()
   {
      state = LtCar.state();

      StringBuilder sb = new StringBuilder();
      sb.append(state.flags);
      sb.append('|');
      sb.append(state.type);
      sb.append('|');
      sb.append(isRecentlyAcquired());
      sb.append('|');
      // A flags value of -1 means the state could not be parsed; buttons is nulled so k() can tell
      // this case apart.
      if (state.flags == -1)
      {
         buttons = null;
         return sb.toString(); // no engine, no point to fetch
      }

      buttons = LtCar.buttons(b);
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
            // Buttons with no device take no status, so only non-empty ids are queried.
            if (!c.deviceId.isEmpty())
               addrs.add(c.deviceId);
         }
      statuses = LtCar.statuses(addrs);
      // The device count enters the key, so adding or removing a device changes it.
      sb.append(devices.size());
      sb.append('|');
      for (Map.Entry<String, byte []> e : statuses.entrySet())
      {
         sb.append(e.getKey());
         sb.append('=');
         // An unknown status is written as "-" so it cannot collide with any hex string.
         sb.append(e.getValue() == null ? "-" : LtCar.hexOf(e.getValue()));
         sb.append(';');
      }
      return sb.toString();
   }

   @Override public final x0_2 k()
   {
      androidx.car.app.model.l_2 B = new androidx.car.app.model.l_2();

      String title;
      // With no home type known, the app name stands in as the title.
      if (state.type.isEmpty())
         title = b.getString(R.string.app_name);
      else
         title = state.type;
      // The connection suffix follows isRecentlyAcquired(): within 15 seconds of acquiring it
      // reads as connecting, after that as no connection.
      if (!state.isFlagged())
         if (!isRecentlyAcquired())
            title += " \u00b7 " + b.getString(R.string.car_connecting);
         else
            title += " \u00b7 " + b.getString(R.string.car_no_connection);
      Objects.requireNonNull(title);
      CarText titleText = B.c = CarText.create(title);
      r.e_2.e.b(titleText);

      Action headerAction = Action.APP_ICON;
      r.b_2.l.a(Collections.singletonList(headerAction));
      B.d = headerAction;

      androidx.car.app.model.b_2 strip = new androidx.car.app.model.b_2();
      androidx.car.app.model.a_2 favorites = new androidx.car.app.model.a_2();
      String favoritesTitle = b.getString(R.string.car_favorites);
      Objects.requireNonNull(favoritesTitle);
      favorites.a = CarText.create(favoritesTitle);
      CarIcon star = Actions.letterIcon(b, R.drawable.car_ic_star);
      r.d_2.c.b(star);
      favorites.b = star;
      favorites.c = OnClickDelegateImpl.create(new NavigationClick(this, b, 0));
      strip.a(favorites.a());
      if (strip.a.isEmpty())
         throw new IllegalStateException("Action strip must contain at least one action");
      ActionStrip actionStrip = new ActionStrip(strip);
      r.b_2.n.a(actionStrip.getActions());
      B.e = actionStrip;

      // Null buttons shows a loading template when there is no engine or it was acquired within 15
      // seconds; otherwise an empty grid is shown.
      if (buttons == null)
      {
         if (state.flags == -1 || !isRecentlyAcquired())
         {
            B.a = true;
            return B.a();
         }
         buttons = new ArrayList<>(); // empty grid shows the no-home or unreachable message
      }

      androidx.car.app.model.r_2 rb = new androidx.car.app.model.r_2();

      // Shown only when the grid has no items; an empty home type reads as no home, otherwise as
      // unreachable.
      String emptyMessage = b.getString(state.type.isEmpty() ? R.string.car_no_home : R.string.car_unreachable);
      Objects.requireNonNull(emptyMessage);
      rb.e = CarText.create(emptyMessage);

      // the host's grid limit is only asked from API level 2 on
      int limit;
      try
      {
         int apiLevel = b.d;
         if (apiLevel == 0)
            throw new IllegalStateException("Car App API level hasn't been established yet");
         // Math.max keeps the limit at least 1 even if the host reports 0 or less.
         if (apiLevel >= 2)
            limit = Math.max(1,
                  ((androidx.car.app.constraints.b_2) b.b(androidx.car.app.constraints.b_2.class)).a(1));
         else
            limit = 6;
      }
      catch (Throwable e)
      {
         limit = 6;
      }
      // For example, a host limit of 4 gives min(6, 4) = 4 buttons; extra configured buttons are
      // not shown.
      int maxItems = Math.min(LtCar.MAX_BUTTONS, limit);
      for (int i = 0; i < buttons.size() && i < maxItems; i++)
      {
         ButtonConfig c = buttons.get(i);
         CarDevice dev = devices.get(c.deviceId);
         androidx.car.app.model.k_2 d = new androidx.car.app.model.k_2();

         // An empty label falls back to the device name, or "?" when the device is unknown, so the
         // title is never empty.
         String label = c.label.isEmpty() ? (dev != null ? dev.name : "?") : c.label;
         Objects.requireNonNull(label);
         CarText labelText = CarText.create(label);
         if (labelText.isEmpty())
            throw new IllegalArgumentException("The title cannot be null or empty");
         r.e_2.e.b(labelText);
         d.a = labelText;
         CarIcon image = Actions.letterIcon(b, Actions.iconFor(c.icon, dev));
         r.d_2.b.b(image);
         d.c = image;

         d.d = OnClickDelegateImpl.create(new ActionClick(this, c, dev, 1));

         String text;
         if (c.deviceId.isEmpty())
            text = b.getString(R.string.car_none);
         else if (dev != null)
         {
            text = Actions.statusText(b, dev, statuses.get(c.deviceId));
            if (dev.protectedDevice) // overrides any actual state
               text = b.getString(R.string.car_protected_short);
         }
         else if (devices.isEmpty())
            text = null; // no devices known
         else
            text = "?";  // saved device missing from the engine
         // The subtitle is set only for non-empty text.
         if (text != null && !text.isEmpty())
         {
            CarText subText = d.b = CarText.create(text);
            r.e_2.g.b(subText);
         }

         if (d.a == null)
            throw new IllegalStateException("A title must be set on the grid item");
         if (d.c == null)
            throw new IllegalStateException("When a grid item is loading, the image must not be set and vice versa");
         rb.a.add(new GridItem(d));
      }

      B.b = rb.a();
      return B.a();
   }
}
