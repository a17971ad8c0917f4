package shi3a.car;

import android.util.Log;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarText;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.Template;

import com.elnenor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * Asks before a command goes to a device. Run sends the stored device, name and command; Cancel is
 * handled by CancelClickListener.
 */
public final class ConfirmScreen extends Screen {
    public final CarDevice device;
    public final String deviceName;
    public final String command;
    public final String label;

    public ConfirmScreen(CarContext carContext, CarDevice device, String deviceName, String command, String label) {
        super(carContext);
        this.device = device;
        this.deviceName = deviceName;
        this.command = command;
        this.label = label;
    }

    // Asks to confirm a command before it is sent.
    @Override
    public final Template onGetTemplate() {
        CarContext carContext = b;
        String cmd = CarIcons.describeAction(carContext, command);
        String name = label;
        // Example: label Garage and resolved command Open give "Garage: Open?".
        String msg = name + ": " + cmd + "?";
        MessageTemplate.Builder builder = new MessageTemplate.Builder();
        ArrayList<Action> actions = new ArrayList<Action>();
        // The list is attached first and filled later, so the builder ends up with both Run and
        // Cancel.
        builder.e = actions;
        Objects.requireNonNull(msg);
        CarText text = builder.b = CarText.create(msg);
        Objects.requireNonNull(name);
        CarText title = builder.a = CarText.create(name);
        r.e_2.e.b(title);
        Objects.requireNonNull(Action.BACK);
        r.b_2.l.a(Collections.singletonList(Action.BACK));
        builder.d = Action.BACK;
        Action.Builder run = new Action.Builder();
        Objects.requireNonNull(carContext.getString(R.string.car_run));
        run.a = CarText.create(carContext.getString(R.string.car_run));
        // Mode 1 makes ActionDelegate send this screen's command and then act on the screen.
        run.c = OnClickDelegateImpl.create(new ActionDelegate(this, carContext, 1));
        actions.add(run.a());
        r.b_2.m.a(actions);
        Action.Builder cancel = new Action.Builder();
        Objects.requireNonNull(carContext.getString(R.string.car_cancel));
        cancel.a = CarText.create(carContext.getString(R.string.car_cancel));
        cancel.c = OnClickDelegateImpl.create(new CancelClickListener(this));
        actions.add(cancel.a());
        r.b_2.m.a(actions);
        // Checked only after the actions are set. The message always holds at least ": " and "?",
        // so it is never empty here.
        if (text.isEmpty()) throw new IllegalStateException("Message cannot be empty");
        String stack = "" + Log.getStackTraceString(null);
        if (!stack.isEmpty()) {
            builder.c = CarText.create(stack);
        }
        return new MessageTemplate(builder);
    }
}
