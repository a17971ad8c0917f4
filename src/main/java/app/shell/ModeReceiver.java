package app.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

/**
 * Broadcast receiver whose constructor mode picks the handler: mode 0 forwards the current network
 * bitmask to native code, and any other mode reads battery status extras into shared fields.
 */
public final class ModeReceiver extends BroadcastReceiver {
    public final int mode;

    public ModeReceiver(int mode) {
        this.mode = mode;
    }

    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                net.onNetworkIsChanged(net.getNwState());
                return;
            default:
                try {
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // Level is divided by scale as floats, so level 45 with scale 100 stores 0.45;
                    // missing extras default to 0 and 1, giving 0.
                    float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    float scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
                    shi3a.m_fBatteryLevel = level / scale;

                    boolean isCharging = plugged == BatteryManager.BATTERY_STATUS_CHARGING || plugged == BatteryManager.BATTERY_STATUS_FULL;

                    // The lock screen is refreshed only when the charging state flips, not on
                    // every battery broadcast.
                    if (shi3a.m_bBatteryIsCharging != isCharging) {
                        shi3a.m_bBatteryIsCharging = isCharging;
                        shi3a.updateLockScreen();
                    }
                } catch (Throwable e) {
                    Log.e("shi3a", "BroadcastReceiver " + e);
                }
        }
    }
}
