package shi3a.car;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.car.app.CarContext;
import androidx.car.app.model.CarIcon;

import com.elnenor.R;

/**
 * Icons, texts and the command sending shared by the car screens, the button editor and the
 * widgets.
 */
public final class CarIcons {
    /** The icon types a button can take, in the order the editor offers them. */
    public static final String[] TYPES = {"leave", "arrive", "gate", "garage", "lamp", "star"};
    public static final String[] ICON_KEYS = TYPES;
    public static final int[] ICON_LABELS = {R.string.car_btn_leave, R.string.car_btn_arrive, R.string.car_btn_gate,
            R.string.car_btn_garage, R.string.car_icon_lamp, R.string.car_icon_star};
    private static final int[] ICONS = {R.drawable.car_ic_leave, R.drawable.car_ic_arrive, R.drawable.car_ic_gate,
            R.drawable.car_ic_garage, R.drawable.car_ic_lamp, R.drawable.car_ic_star};

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The drawable of a button's icon type, else of its device's kind, else the shortcut icon. */
    public static int iconFor(String type, CarDevice device) {
        for (int i = 0; i < TYPES.length; i++)
            if (TYPES[i].equals(type))
                return ICONS[i];
        if (device == null)
            return R.drawable.car_ic_shortcut;
        return device.isGate() ? R.drawable.car_ic_gate : device.isScript() ? R.drawable.car_ic_script : R.drawable.car_ic_lamp;
    }

    public static CarIcon toCarIcon(Context context, int drawable) {
        return new CarIcon(drawable);
    }

    /**
     * The state of a device from its status bytes: a gate's low 3 bits (closed, open, closing,
     * opening), a sensor's value, else bit 0 (on, off); null when unknown.
     */
    public static String describeStatus(Context context, CarDevice device, byte[] status) {
        if (status == null || status.length == 0 || device.isScript())
            return null;
        if (device.isSensor())
            return LtCar.hexOf(status);
        if (!device.isGate())
            return context.getString((status[0] & 1) != 0 ? R.string.car_on : R.string.car_off);
        switch (status[0] & 7) {
            case 0: return context.getString(R.string.car_st_closed);
            case 1: return context.getString(R.string.car_st_opened);
            case 2: return context.getString(R.string.car_st_closing);
            case 3: return context.getString(R.string.car_st_opening);
            default: return null;
        }
    }

    /** The word for a command: toggle, on, off, open, close, stop, run, or the hex bytes. */
    public static String describeAction(Context context, String action) {
        if (action == null || action.isEmpty() || action.equals("toggle"))
            return context.getString(R.string.car_toggle);
        switch (action) {
            case "on": return context.getString(R.string.car_on);
            case "off": return context.getString(R.string.car_off);
            case "open": return context.getString(R.string.car_open);
            case "close": return context.getString(R.string.car_close);
            case "stop": return context.getString(R.string.car_stop);
            case "run": return context.getString(R.string.car_run);
        }
        return action.startsWith("hex:") ? context.getString(R.string.car_action_hex) + " " + action.substring(4) : action;
    }

    /** What a send's result means for the named button or device. */
    public static String describeResult(Context context, int result, String name) {
        switch (result) {
            case LtCar.SENT: return context.getString(R.string.car_res_sent, name);
            case LtCar.NOT_CONNECTED: return context.getString(R.string.car_no_connection);
            case LtCar.NO_DEVICE: return context.getString(R.string.car_res_no_device, name);
            case LtCar.BAD_COMMAND: return context.getString(R.string.car_err_bad, name);
            case LtCar.PROTECTED: return context.getString(R.string.car_err_protected, name);
            case LtCar.NOT_SET: return context.getString(R.string.car_none);
            default: return context.getString(R.string.car_res_failed, name);
        }
    }

    /** Sends the command off the main thread; the result is shown on it, and the screen refreshed. */
    public static void openAction(CarContext carContext, CarDevice device, String name, String command, String label, ScreenRef ref) {
        new Thread(new CarListRunnable(device, name, command, carContext, label, ref, 1), "car-send").start();
    }
}
