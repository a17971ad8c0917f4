/*
 * Runnable that reposts itself on its target's own handler after each pass, so it keeps polling
 * until it is removed from that handler. The mode, fixed at construction, decides which type the
 * target is cast to.
 */
package shi3a.car;

import android.widget.Button;

import com.elnenor.R;

import java.util.ArrayList;

/**
 * Re-reads the engine while a screen is shown: mode 0 a car screen, which asks for a new template
 * when its signature changed; mode 1 the button editor; mode 2 the widget setup's list of buttons.
 */
public final class PollTask implements Runnable {
    /**
     * Delays between passes: one second for car screens, two seconds for the editor and the widget
     * setup.
     */
    static final long CAR_MS = 1000, SCREEN_MS = 2000;

    public final int mode;
    public final Object target;

    public PollTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                CarPollScreen screen = (CarPollScreen) target;
                String signature = screen.stateSignature();
                // The screen is invalidated only when the signature string changed, so the car
                // host is not asked for a new template on every one-second pass.
                if (!signature.equals(screen.lastSignature)) {
                    screen.lastSignature = signature;
                    screen.invalidate();
                }
                // Reschedules whether or not the screen was invalidated.
                screen.handler.postDelayed(this, CAR_MS);
                return;
            }
            case 1: {
                CarButtonsActivity editor = (CarButtonsActivity) target;
                // On every pass the editor's state, devices and buttons are all replaced from the
                // engine before refreshUi redraws.
                editor.state = LtCar.state();
                editor.devicesById = LtCar.devices();
                editor.buttons = LtCar.buttons(editor);
                editor.refreshUi();
                editor.handler.postDelayed(this, SCREEN_MS);
                return;
            }
            default: {
                LtWidgetConfig setup = (LtWidgetConfig) target;
                ArrayList<CarButtonState> buttons = LtWidget.saveButtons(setup);
                // A null list shows the wait message and creates no buttons; an empty list shows
                // the no-buttons message; otherwise the text is cleared.
                setup.statusText.setText(buttons == null ? setup.getString(R.string.car_settings_wait)
                        : buttons.isEmpty() ? setup.getString(R.string.car_no_buttons) : "");
                // The list is rebuilt from scratch on each pass so it matches the latest read.
                setup.deviceList.removeAllViews();
                for (int i = 0; buttons != null && i < buttons.size(); i++) {
                    Button pick = new Button(setup);
                    pick.setAllCaps(false);
                    pick.setText(buttons.get(i).name);
                    // A 4x1 widget takes the first four buttons, whichever is tapped.
                    pick.setOnClickListener(setup.multi ? new ConfigClickListener(setup, 0) : new ButtonClickListener(setup, i, 1));
                    setup.deviceList.addView(pick);
                }
                setup.handler.postDelayed(this, SCREEN_MS);
            }
        }
    }
}
