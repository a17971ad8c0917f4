/*
 * View click handler for the widget and car settings activities, chosen by mode: finish the widget
 * config with button 0, open the car buttons activity, or start a dialog for a new button.
 */
package shi3a.car;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class ConfigClickListener implements View.OnClickListener {
    public final int mode;
    public final Activity activity;

    public ConfigClickListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                ((LtWidgetConfig) activity).finishWithButton(0);
                return;
            case 1:
                activity.startActivity(new Intent(activity, CarButtonsActivity.class));
                return;
            default:
                CarButtonsActivity screen = (CarButtonsActivity) activity;
                // At most six buttons.
                if (screen.buttons == null || screen.buttons.size() >= LtCar.MAX_BUTTONS) return;
                CarButton carButton = new CarButton();
                // The default type follows the button count, clamped to the last of six slots;
                // three existing buttons give TYPES[3].
                carButton.type = CarIcons.TYPES[Math.min(screen.buttons.size(), 5)];
                // Index -1 tells the save handler to append rather than replace.
                screen.showEditDialog(carButton, -1);
        }
    }
}
