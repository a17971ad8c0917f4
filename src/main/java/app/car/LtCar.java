package app.car;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.elnenor.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.shell.CThreadStack;
import app.shell.shi3aCtx;

/**
 * Bridge to the native car-data calls.
 */
@Keep
public class LtCar
{
   static final String TAG = "shi3a-car";

   static
   {
      // The native methods below fail to link unless this library is loaded first.
      System.loadLibrary("shi3a");
   }

   public static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }
   public static String str(byte[] b) { return b == null ? null : new String(b, StandardCharsets.UTF_8); }

   // Result codes of carSend
   public static final int SENT = 0;
   public static final int NO_ENGINE = 1;
   public static final int NOT_CONNECTED = 2;
   public static final int NO_DEVICE = 3;
   public static final int BAD_COMMAND = 4;
   public static final int PROTECTED = 5;
   public static final int NOT_SET = 6;

   /// Maximum number of car buttons.
   public static final int MAX_BUTTONS = 6;

   /**
    * Guards s_nRefs and s_nAcquired together so acquire and release cannot interleave on the
    * transition through zero.
    */
   private static final Object s_Sync = new Object();
   private static int s_nRefs = 0;
   /// Wall-clock (currentTimeMillis) of the last acquire from zero references.
   private static long s_nAcquired = 0;

   /// Which addresses the car and the widgets last asked for, and when;
   /// guarded by s_NeedsSync.
   private static final Object s_NeedsSync = new Object();
   private static List<String> s_CarAddrs = new ArrayList<>();
   private static List<String> s_WidgetAddrs = new ArrayList<>();
   private static long s_nCarAt = 0;
   private static long s_nWidgetAt = 0;

   /// Reference-counted hold on the engine: the first acquire retains
   /// the application context natively and marks the car active, the
   /// last release undoes both.
   public static void acquire(Context ctx)
   {
      synchronized (s_Sync)
      {
         // Only the 0 to 1 transition stores the time, retains the context and activates the car;
         // nested acquires only count.
         if (s_nRefs++ == 0)
         {
            s_nAcquired = System.currentTimeMillis();
            CThreadStack t = new CThreadStack();
            shi3aCtx.retainCtx(t.handle, ctx.getApplicationContext());
            t.destroy();
            carActive(true);
            Log.i(TAG, "car acquired the engine");
         }
      }
   }

   public static void release(Context ctx)
   {
      synchronized (s_Sync)
      {
         // An extra release past zero is ignored, keeping the count from going negative.
         if (s_nRefs == 0) return;
         if (--s_nRefs == 0)
         {
            // Deactivates before releasing the native context, the reverse of acquire.
            carActive(false);
            CThreadStack t = new CThreadStack();
            shi3aCtx.releaseCtx(t.handle, ctx.getApplicationContext());
            t.destroy();
            Log.i(TAG, "car released the engine");
         }
      }
   }

   public static long sinceAcquired()
   {
      // Before any acquire s_nAcquired is 0, so this returns the full wall-clock time and counts
      // as long ago.
      return System.currentTimeMillis() - s_nAcquired;
   }

   public static native byte[] carState();
   public static native byte[] carDevices();
   public static native int carSend(byte[] addr, byte[] action);
   public static native void carActive(boolean active);

   public static native byte[] carButtons();
   public static native boolean carSetButtons(byte[] csv);

   public static native byte[] carFavorites();

   public static native byte[] carStatuses(byte[] addrsLf);

   public static final String[] ACTIONS = {"toggle", "on", "off", "open", "close", "stop"};

   /// Device rows, no filtering here.
   public static LinkedHashMap<String, CarDevice> devices()
   {
      LinkedHashMap<String, CarDevice> all = new LinkedHashMap<>();
      for (String line : str(carDevices()).split("\n"))
      {
         // The -1 limit keeps trailing empty fields, so a line whose flags field is empty still
         // has 5 fields.
         String[] f = line.split("\t", -1);
         if (f.length < 5)
            continue;
         CarDevice d = new CarDevice();
         d.id = f[0]; d.address = f[1]; d.name = f[2]; d.type = f[3];
         // Flags are single letters in the fifth field: 'p' marks protected and 'c' marks flagged;
         // a later duplicate id replaces the earlier one.
         d.protectedDevice = f[4].indexOf('p') >= 0;
         d.flagged = f[4].indexOf('c') >= 0;
         all.put(d.id, d);
      }
      return all;
   }

   public static List<String> favorites()
   {
      List<String> out = new ArrayList<>();
      for (String id : str(carFavorites()).split("\n"))
         if (id.length() > 0)
            out.add(id);
      return out;
   }

   /// Configured car buttons; four defaults when none are saved, null
   /// when the engine returns nothing.
   public static List<ButtonConfig> buttons(Context ctx)
   {
      byte[] raw = carButtons();
      String csv = str(raw);
      if (csv == null)
         return null;
      List<ButtonConfig> out = new ArrayList<>();
      // The engine sends "-" when nothing is saved, which is different from an empty list when
      // saved buttons exist.
      if (csv.equals("-"))
      {
         out.add(new ButtonConfig(ctx.getString(R.string.car_btn_leave), "leave"));
         out.add(new ButtonConfig(ctx.getString(R.string.car_btn_arrive), "arrive"));
         out.add(new ButtonConfig(ctx.getString(R.string.car_btn_gate), "gate"));
         out.add(new ButtonConfig(ctx.getString(R.string.car_btn_garage), "garage"));
         return out;
      }
      for (String line : csv.split("\n"))
      {
         String[] f = line.split("\t", -1);
         // Lines with fewer than three fields are skipped, and the icon field is optional.
         if (f.length < 3)
            continue;
         ButtonConfig c = new ButtonConfig();
         c.label = f[0];
         c.deviceId = f[1];
         c.command = f[2];
         c.icon = f.length > 3 ? f[3] : "";
         out.add(c);
      }
      return out;
   }

   public static boolean saveButtons(List<ButtonConfig> buttons)
   {
      StringBuilder sb = new StringBuilder();
      for (ButtonConfig b : buttons)
      {
         // Each field is cleaned so a tab or newline in a label cannot split the record on
         // reading.
         sb.append(clean(b.label)).append('\t');
         sb.append(clean(b.deviceId)).append('\t');
         sb.append(clean(b.command)).append('\t');
         sb.append(clean(b.icon)).append('\n');
      }
      return carSetButtons(bytes(sb.toString()));
   }

   /// Fields must not contain the record separators.
   public static String clean(String s)
   {
      return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ')
            .replace('\r', ' ').trim();
   }

   /// Status bytes to send for an action: { -1 } for toggle, run or no
   /// action, null when the action is not understood.
   public static byte[] actionStatus(String action)
   {
      if (action == null || action.isEmpty() || action.equals("toggle") || action.equals("run"))
         return new byte[] { -1 };
      switch (action)
      {
         case "on": case "open": return new byte[] { 1 };
         case "off": case "close": return new byte[] { 0 };
         case "stop": return new byte[] { 4 };
      }
      // For example, "hex:01 ff" sends {0x01, 0xff}; hex that does not parse gives null and so
      // BAD_COMMAND.
      if (action.startsWith("hex:"))
         return hex(action.substring(4));

      return null;
   }

   public static int send(CarDevice device, String address, String action)
   {
      // The checks run in order: missing address, protected device, bad command; only then does
      // the engine get called.
      if (address == null || address.isEmpty())
         return NOT_SET;
      if (device != null && device.protectedDevice)
         return PROTECTED;

      byte[] engineStatus = actionStatus(action);
      // An empty byte array, for example from "hex:", is rejected as well as null.
      if (engineStatus == null || engineStatus.length == 0)
         return BAD_COMMAND;

      int sts = carSend(bytes(address), engineStatus);
      Log.i(TAG, "send " + address + " " + action + ": " + sts);
      return sts;
   }

   /// Statuses for the car's addresses; remembers them as the car's demand.
   public static Map<String, byte[]> statuses(List<String> addrs)
   {
      synchronized (s_NeedsSync)
      {
         // Stores a copy, so later changes to the caller's list do not change the recorded demand.
         s_CarAddrs = new ArrayList<>(addrs);
         s_nCarAt = System.currentTimeMillis();
      }
      // Adds the widgets' addresses asked for within the last minute, so one native query keeps
      // both sets fresh.
      return queryStatuses(addrs, recent(s_WidgetAddrs, s_nWidgetAt));
   }

   /// Statuses for the widgets' addresses; remembers them as the widgets' demand.
   public static Map<String, byte[]> widgetStatuses(List<String> addrs)
   {
      synchronized (s_NeedsSync)
      {
         s_WidgetAddrs = new ArrayList<>(addrs);
         s_nWidgetAt = System.currentTimeMillis();
      }
      return queryStatuses(addrs, recent(s_CarAddrs, s_nCarAt));
   }

   /// A copy of the list when it was set within the last minute, else
   /// an empty list.
   private static List<String> recent(List<String> other, long at)
   {
      synchronized (s_NeedsSync)
      {
         return System.currentTimeMillis() - at < 60000L
               ? new ArrayList<>(other) : new ArrayList<>();
      }
   }

   /// One query for the union of both lists; only the first list's
   /// addresses come back. Null value means unknown.
   private static Map<String, byte[]> queryStatuses(List<String> addrs,
         List<String> extra)
   {
      StringBuilder sb = new StringBuilder();
      for (String a : addrs)
         sb.append(a).append(' ');
      for (String a : extra)
         if (!addrs.contains(a))
            sb.append(a).append(' ');
      Map<String, byte[]> out = new LinkedHashMap<>();

      for (String line : str(carStatuses(bytes(sb.toString()))).split("\n"))
      {
         String[] f = line.split("\t", -1);
         // Extra addresses are dropped from the result, and so are lines with fewer than three
         // fields.
         if (f.length < 3 || !addrs.contains(f[0]))
            continue;
         // A second field other than "1" means unknown, stored as null; a malformed hex in the
         // third field also gives null.
         out.put(f[0], f[1].equals("1") ? hex(f[2]) : null);
      }
      return out;
   }

   public static String hexOf(byte[] data)
   {
      StringBuilder sb = new StringBuilder();
      for (byte b : data)
         sb.append(String.format("%02x", b & 0xff));
      return sb.toString();
   }

   /// Strict hex: only hex digits and space/colon/dash separators pass,
   /// any other character returns null. A "0x" prefix is accepted and
   /// an odd digit count gets a leading zero.
   public static byte[] hex(String s)
   {
      if (s == null) return null;
      s = s.trim();
      if (s.startsWith("0x") || s.startsWith("0X"))
         s = s.substring(2);
      StringBuilder digits = new StringBuilder();
      for (char c : s.toCharArray())
      {
         if (Character.digit(c, 16) >= 0)
            digits.append(c);
         else if (c == ' ' || c == ':' || c == '-')
            continue;
         else
            return null;
      }
      // For example, "abc" becomes "0abc", giving {0x0a, 0xbc}.
      if ((digits.length() & 1) != 0)
         digits.insert(0, '0');
      byte[] data = new byte[digits.length() / 2];
      for (int i = 0; i < data.length; i++)
         data[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
      return data;
   }

   /// Engine state; flags is -1 when it cannot be parsed.
   public static DeviceStatus state()
   {
      DeviceStatus out = new DeviceStatus();
      String[] f = str(carState()).split("\t", -1);
      // Any parse failure, including an empty first field, sets flags to -1, which callers treat
      // as no engine.
      try { out.flags = Integer.parseInt(f[0]); } catch (Throwable x) { out.flags  = -1; }
      if (f.length > 1)
         out.address = f[1];
      if (f.length > 2)
         out.type = f[2];
      return out;
   }
}
