/*
 * Bridges the car screens and widgets to the native shi3a library, which is loaded when the class
 * initializes. Native calls exchange UTF-8 bytes of tab-separated rows. The static helpers parse
 * these into CarState, CarButton, CarDevice and status maps, and encode them back with bytes(),
 * hex() and clean(). acquire() and release() count the car's holders, activating the engine only
 * on the first and deactivating it on the last. statuses() and widgetStatuses() share one lock,
 * and each forwards the other consumer's addresses from the last minute so that one native query
 * serves both.
 */
package shi3a.car;

import android.content.Context;
import android.util.Log;

import com.elnenor.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Keep;
import app.shell.CThreadStack;
import app.shell.shi3aCtx;

/**
 * The JNI bridge between the car screens and widgets, and the native engine.
 */
@Keep
public class LtCar
{
    /** The log tag. */
    static final String TAG = "shi3a-car";

    /** The maximum number of the shortcuts on the screen. */
    public static final int MAX_BUTTONS = 6;

    /** The command was sent. */
    public static final int SENT = 0;

    /** Not connected. */
    public static final int NOT_CONNECTED = 2;

    /** No such device. */
    public static final int NO_DEVICE = 3;

    /** Bad command. */
    public static final int BAD_COMMAND = 4;

    /** The device is protected. */
    public static final int PROTECTED = 5;

    /** No device address specified. */
    public static final int NOT_SET = 6;

    /** No engine. */
    public static final int NO_ENGINE = 1;

    /** The commands of the widgets / tiles. */
    public static final String[] ACTIONS = {"toggle", "on", "off", "open", "close", "stop"};

    /** The number of the current acquisitions of the engine by the car. */
    private static int s_nRefs;

    /** When the engine was acquired, in ms since Epoch. */
    private static long s_nAcquired;

    /** The synchronization locker. */
    private static final Object s_Sync = new Object();

    /** The synchronization locker for the statuses wanted by the Car, and the widgets. */
    private static final Object s_NeedsSync = new Object();

    /** The addresses last asked for by the car. */
    private static List<String> s_CarAddrs = new ArrayList<>();

    /** The addresses last asked for by the widgets. */
    private static List<String> s_WidgetAddrs = new ArrayList<>();

    /** When the statuses were asked for, by the Car. */
    private static long s_nCarAt = 0L;

    /** When the statuses were asked for, by the widgets. */
    private static long s_nWidgetAt = 0L;

    static
    {
        // If the library cannot be loaded, class initialization fails and no member of this class
        // can be used.
        System.loadLibrary("shi3a");
    }


    /**
     * Maps the string of a command to the standard command code.
     *
     * @param action The string of the command.
     * @return The standard command code, or <code>null</code> when it cannot be
     *         interpreted.
     */
    public static byte[] actionStatus(String action)
    {
        // null, empty, toggle and run all map to the single byte -1 (0xFF).
        if (action == null || action.isEmpty() || action.equals("toggle") || action.equals("run"))
            return new byte[]{-1};

        switch (action)
        {
        case "open":
        case "on":
            return new byte[]{0x01};
        case "close":
        case "off":
            return new byte[]{0x00};
        case "stop":
            return new byte[]{0x04};
        }

        // Any other word gives null, which send() reports as BAD_COMMAND; hex:0a ff gives {0x0A,
        // 0xFF}, while hex: with nothing after it gives an empty array, also BAD_COMMAND.
        return action.startsWith("hex:") ? LtCar.hex(action.substring(4)) : null;
    }

    /**
     * Returns the shortcuts configured by user, or <code>null</code> when the engine returned
     * none.
     *
     * @param context The system context, used to localize the defaults.
     * @return The shortcuts.
     */
    public static List<CarButton> buttons(Context context)
    {
        String data = LtCar.str(LtCar.carButtons());

        // Null from the engine stays null, so the home screen can tell missing data from an empty
        // list; empty text yields an empty list because its only row has one field.
        if (data == null)
            return null;

        ArrayList<CarButton> buttons = new ArrayList<>();

        // The defaults, when the user has not configured any.
        if (data.equals("-"))
        {
            buttons.add(new CarButton(context.getString(R.string.car_btn_leave), "leave"));
            buttons.add(new CarButton(context.getString(R.string.car_btn_arrive), "arrive"));
            buttons.add(new CarButton(context.getString(R.string.car_btn_gate), "gate"));
            buttons.add(new CarButton(context.getString(R.string.car_btn_garage), "garage"));

            return buttons;
        }

        for (String line : data.split("\n"))
        {
            // The -1 limit keeps trailing empty fields, so a row of Gate, g1, empty channel and
            // empty type stays four parts; rows under three fields are skipped, and a missing type
            // becomes empty.
            String[] parts = line.split("\t", -1);

            if (parts.length < 3)
                continue;

            CarButton button = new CarButton();

            button.name = parts[0];
            button.deviceId = parts[1];
            button.channel = parts[2];
            button.type = parts.length > 3 ? parts[3] : "";

            buttons.add(button);
        }

        return buttons;
    }

    /**
     * Returns the byte sequence of a UTF-8 string.
     *
     * @param value The string.
     * @return The byte sequence.
     */
    public static byte[] bytes(String value)
    {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Replaces the separators of the fields of the wire table with the spaces, and trims.
     *
     * @param value The string.
     * @return The cleaned string.
     */
    public static String clean(String value)
    {
        if (value == null)
            return "";

        // null becomes empty; e.g. a name typed as " Gate<TAB>A " is saved as "Gate A", so the row
        // keeps its field count.
        return value.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ').trim();
    }

    /**
     * Returns the devices of the active home, by address.
     *
     * @return The devices, keyed by the engine address.
     */
    public static LinkedHashMap<String, CarDevice> devices()
    {
        LinkedHashMap<String, CarDevice> devices = new LinkedHashMap<>();

        for (String line : LtCar.str(LtCar.carDevices()).split("\n"))
        {
            String[] parts = line.split("\t", -1);

            // Rows need five fields; the fifth is a flag string in which p marks protected and c
            // marks alert, at any position.
            if (parts.length < 5)
                continue;

            CarDevice device = new CarDevice();

            device.name = parts[0];
            device.type = parts[1];
            device.label = parts[2];
            device.address = parts[3];
            device.protectedState = parts[4].indexOf('p') >= 0;
            device.alert = parts[4].indexOf('c') >= 0;

            // Keyed by the first column; a repeated key replaces the earlier device but keeps its
            // original place in the LinkedHashMap order.
            devices.put(device.name, device);
        }

        return devices;
    }

    /**
     * Returns the favorites starred by user.
     *
     * @return The addresses of the favorite devices, never blank.
     */
    public static List<String> favorites()
    {
        // Empty lines, such as the one after a trailing newline, are dropped.
        ArrayList<String> addrs = new ArrayList<>();

        for (String line : LtCar.str(LtCar.carFavorites()).split("\n"))
            if (line.length() > 0)
                addrs.add(line);

        return addrs;
    }

    /**
     * Returns the byte sequence of a hexadecimal string.
     *
     * @param data The hexadecimal string.
     * @return The bytes, or <code>null</code> when the string cannot be interpreted as the
     *         hexadecimal listing of the bytes.
     */
    public static byte[] hex(String data)
    {
        if (data == null)
            return null;

        String hex = data.trim();

        // After the optional 0x prefix, spaces, colons and dashes are skipped as separators, and
        // any other non-hex character rejects the whole string.
        if (hex.startsWith("0x") || hex.startsWith("0X"))
            hex = hex.substring(2);

        StringBuilder sb = new StringBuilder();

        for (char ch : hex.toCharArray())
            if (Character.digit(ch, 16) >= 0)
                sb.append(ch);
            else if (ch != ' ' && ch != ':' && ch != '-')
                return null;

        // Odd length is padded from the front.
        if ((sb.length() & 1) != 0)
            sb.insert(0, '0');

        // E.g. a:bc collects abc, which is padded to 0abc and gives {0x0A, 0xBC}; an empty or
        // separator-only string gives an empty array.
        byte[] bytes = new byte[sb.length() / 2];

        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte)Integer.parseInt(sb.substring(i * 2, i * 2 + 2), 16);

        return bytes;
    }

    /**
     * Returns the hexadecimal listing of the bytes of an array.
     *
     * @param bytes The bytes.
     * @return The hexadecimal string.
     */
    public static String hexOf(byte[] bytes)
    {
        // Masking with 0xff stops sign extension, so the byte -1 prints as ff rather than
        // ffffffff, and every byte takes exactly two lowercase digits.
        StringBuilder sb = new StringBuilder();

        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));

        return sb.toString();
    }

    /**
     * Returns the statuses of the devices asked for by the Car application. The addresses
     * asked for by the widgets within the last minute are requested along.<br>
     * A status is <code>null</code> when the device has none.
     *
     * @param addrs The addresses of the status wanted by the Car application.
     * @return The statuses, keyed by the engine address.
     */
    public static Map<String, byte[]> statuses(List<String> addrs)
    {
        synchronized (s_NeedsSync)
        {
            // A copy is stored, so later changes to the caller's list do not alter what the
            // widgets piggyback.
            s_CarAddrs = new ArrayList<>(addrs);

            s_nCarAt = System.currentTimeMillis();
        }

        // Widget addresses join the query only when the widgets asked within the last 60 s.
        return queryStatuses(addrs, recent(s_WidgetAddrs, s_nWidgetAt));
    }

    /**
     * Returns the statuses of the devices asked for by the widgets. The addresses asked for by
     * the Car application within the last minute are requested along.
     *
     * @param addrs The addresses of the status wanted by the widgets.
     * @return The statuses, keyed by the engine address.
     */
    public static Map<String, byte[]> widgetStatuses(List<String> addrs)
    {
        synchronized (s_NeedsSync)
        {
            s_WidgetAddrs = new ArrayList<>(addrs);

            s_nWidgetAt = System.currentTimeMillis();
        }

        // Mirror of statuses() with the roles of car and widgets swapped.
        return queryStatuses(addrs, recent(s_CarAddrs, s_nCarAt));
    }

    /**
     * Builds the request, requests it from the engine, and returns the answers for the
     * primary addresses.
     */
    private static Map<String, byte[]> queryStatuses(List<String> primary, List<String> piggyback)
    {
        StringBuilder request = new StringBuilder();

        // Primary addresses come first, and piggybacked ones are added only if not already
        // primary; e.g. primary [a] with widget [a, b] sends "a b " with a trailing space.
        for (String addr : primary)
            request.append(addr).append(' ');

        for (String addr : piggyback)
            if (!primary.contains(addr))
                request.append(addr).append(' ');

        Map<String, byte[]> statuses = new LinkedHashMap<>();

        for (String line : LtCar.str(LtCar.carStatuses(LtCar.bytes(request.toString()))).split("\n"))
        {
            String[] parts = line.split("\t", -1);

            // Only rows for primary addresses are kept, so piggybacked answers never reach this
            // caller; rows under three fields are skipped.
            if (parts.length < 3 || !primary.contains(parts[0]))
                continue;

            // Flag 1 gives the decoded hex, which is itself null when the hex is malformed; any
            // other flag records the address with a null status.
            statuses.put(parts[0], parts[1].equals("1") ? LtCar.hex(parts[2]) : null);
        }

        return statuses;
    }

    /**
     * Returns the addresses which were asked for by a consumer recently enough to still be
     * worth piggybacking.
     */
    private static List<String> recent(List<String> addrs, long at)
    {
        synchronized (s_NeedsSync)
        {
            // A request older than 60 s, or none at all (time 0), gives an empty list; otherwise a
            // copy is returned, so the caller iterates outside the lock.
            return System.currentTimeMillis() - at < 60_000L ? new ArrayList<>(addrs) : new ArrayList<>();
        }
    }

    /**
     * Converts the array of bytes to the system string, based on the UTF-8 format.
     *
     * @param bytes The bytes.
     * @return The string, or <code>null</code> for no bytes.
     */
    public static String str(byte[] bytes)
    {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Replaces the shortcuts configured by user.
     *
     * @param buttons The shortcuts.
     * @return Success of the operation.
     */
    public static boolean saveButtons(List<CarButton> buttons)
    {
        StringBuilder data = new StringBuilder();

        // Each row holds four cleaned fields and ends with a newline, the layout buttons() reads
        // back; an empty list sends an empty buffer.
        for (CarButton button : buttons)
        {
            // The separators of the table are the only reserved characters - the fields are
            // free-typed, so they are stripped of them.
            data
                .append(LtCar.clean(button.name)).append('\t')
                .append(LtCar.clean(button.deviceId)).append('\t')
                .append(LtCar.clean(button.channel)).append('\t')
                .append(LtCar.clean(button.type)).append('\n');
        }

        return LtCar.carSetButtons(LtCar.bytes(data.toString()));
    }

    public static native void carActive(boolean active);

    public static native byte[] carButtons();

    public static native byte[] carDevices();

    public static native byte[] carFavorites();

    /**
     * Sends the command to the device.
     *
     * @param addr The address of the device.
     * @param arg The command.
     * @return The result status.
     */
    public static native int carSend(byte[] addr, byte[] arg);

    public static native boolean carSetButtons(byte[] data);

    public static native byte[] carState();

    /**
     * Requests the statuses of the space-separated addresses from the engine.
     *
     * @param addrs The addresses.
     * @return The responses, in the tab-separated rows of <tt>address flag hex</tt>.
     */
    public static native byte[] carStatuses(byte[] addrs);

    /**
     * Acquires the engine on behalf of the car; the first acquisition activates it.
     */
    public static void acquire(Context context)
    {
        synchronized (s_Sync)
        {
            // Only the call moving the count from 0 to 1 records the time, retains the context and
            // activates the engine; later calls only count.
            if (s_nRefs++ != 0)
                return;

            s_nAcquired = System.currentTimeMillis();

            CThreadStack msg = new CThreadStack();

            shi3aCtx.retainCtx(msg.handle, context.getApplicationContext());

            msg.destroy();

            LtCar.carActive(true);

            Log.i(LtCar.TAG, "car acquired the engine");
        }
    }

    /**
     * Releases the engine acquired on behalf of the car; the last release deactivates it.
     */
    public static void release(Context context)
    {
        synchronized (s_Sync)
        {
            // A release with no holder leaves the count at 0; only the call that reaches 0
            // deactivates and then releases the context, in the reverse order of acquire().
            if (s_nRefs == 0 || --s_nRefs != 0)
                return;

            LtCar.carActive(false);

            CThreadStack msg = new CThreadStack();

            shi3aCtx.releaseCtx(msg.handle, context.getApplicationContext());

            msg.destroy();

            Log.i(LtCar.TAG, "car released the engine");
        }
    }

    /**
     * Sends the command to the device.
     *
     * @param device The device, maybe <code>null</code>.
     * @param addr   The address of the device.
     * @param action The command.
     * @return The result status.
     */
    public static int send(CarDevice device, String addr, String action)
    {
        // Checks run in this order: missing address gives 6, a protected device gives 5 (skipped
        // when device is null), an unusable command gives 4, and otherwise the native status is
        // returned.
        if (addr == null || addr.isEmpty())
            return NOT_SET;

        // Protected devices are not controlled from here.
        if (device != null && device.protectedState)
            return PROTECTED;

        byte[] arg = actionStatus(action);

        if (arg == null || arg.length == 0)
            return BAD_COMMAND;

        int status = LtCar.carSend(LtCar.bytes(addr), arg);

        Log.i(LtCar.TAG, "send " + addr + " " + action + ": " + status);

        return status;
    }

    /**
     * How long ago the engine was acquired, in ms.
     */
    public static long sinceAcquired()
    {
        // Not reset by release(), so it keeps counting from the last first acquisition.
        return System.currentTimeMillis() - s_nAcquired;
    }

    /**
     * Requests the state of the active home from the engine. The row holds the id of the home
     * (<tt>-1</tt> when it cannot be read), version, name of the active home, and its enabled
     * flag.
     *
     * @return The state.
     */
    public static CarState state()
    {
        CarState state = new CarState();

        String[] fields = LtCar.str(LtCar.carState()).split("\t", -1);

        try
        {
            // An empty or non-numeric first field, including empty native text, leaves homeId at
            // -1.
            state.homeId = Integer.parseInt(fields[0]);
        }
        catch (Throwable cause)
        {
            state.homeId = -1;
        }

        if (fields.length > 1)
            state.version = fields[1];

        if (fields.length > 2)
            state.homeName = fields[2];

        // Missing fields keep CarState's defaults; enabled needs a fourth field of exactly 1.
        state.enabled = fields.length > 3 && fields[3].equals("1");

        return state;
    }
}
