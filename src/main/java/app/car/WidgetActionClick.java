/*
 * Dispatches one click by kind. Kind 0 saves and closes the widget configuration. Kind 1 opens
 * CarButtonsActivity from it. Any other kind starts a new button on CarButtonsActivity.
 */
package app.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/** Click handler shared by the widget config and car buttons screens. */
public final class WidgetActionClick implements View.OnClickListener {
    public final int kind;
    public final Activity host;

    public WidgetActionClick(Activity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                ((LtWidgetConfig) host).saveAndFinish(0);
                break;
            case 1:
                final Context ctx = (LtWidgetConfig) host;
                ctx.startActivity(new Intent(ctx, CarButtonsActivity.class));
                break;
            default:
                CarButtonsActivity a = (CarButtonsActivity) host;
                // Adds only while the list exists and is under LtCar.MAX_BUTTONS.
                if (a.buttons != null && a.buttons.size() < LtCar.MAX_BUTTONS) {
                    ButtonConfig e = new ButtonConfig();
                    // The default type follows the count but is capped at index 5, e.g. 2 buttons
                    // give TYPES[2] and 8 give TYPES[5].
                    e.type = CarHelper.TYPES[Math.min(a.buttons.size(), 5)];
                    // -1 makes SaveEntryClick append rather than replace.
                    a.showEditDialog(e, -1);
                }
                break;
        }
    }
}
