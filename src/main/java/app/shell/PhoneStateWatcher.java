package app.shell;

import android.telephony.PhoneStateListener;

/**
 * Hands each change of the phone's call state, with the incoming number, to the engine.
 */
public final class PhoneStateWatcher extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        shi3a.onCallStateChanged(state, phoneNumber, "");
    }
}
