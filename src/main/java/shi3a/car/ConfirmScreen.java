/*
 * Car screen that shows the device label and a readable form of the command as a question. A Run
 * action sends the command and closes this screen. A cancel action is also offered. It keeps the
 * device, its name, the command and the label, which the Run handler reads back.
 */
package shi3a.car;

import android.util.Log;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarText;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.Template;
import androidx.car.app.model.constraints.ActionsConstraints;
import androidx.car.app.model.constraints.CarTextConstraints;

import com.elnenor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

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
        CarContext carContext = getCarContext();
        // Turns the raw command into readable text for the question.
        String cmd = CarIcons.describeAction(carContext, command);
        String name = label;
        // For example, label Lamp and command text "Toggle" give "Lamp: Toggle?".
        String msg = name + ": " + cmd + "?";
        MessageTemplate.Builder builder = new MessageTemplate.Builder();
        ArrayList<Action> actions = new ArrayList<Action>();
        // The builder shares this list, so later adds still land in the template.
        builder.actions = actions;
        Objects.requireNonNull(msg);
        CarText text = builder.message = CarText.create(msg);
        Objects.requireNonNull(name);
        CarText title = builder.title = CarText.create(name);
        // Title and header rules are checked as each part is set, so a bad value fails here rather
        // than at build time.
        CarTextConstraints.TITLE.validateOrThrow(title);
        Objects.requireNonNull(Action.BACK);
        ActionsConstraints.HEADER.validateOrThrow(Collections.singletonList(Action.BACK));
        builder.headerAction = Action.BACK;
        Action.Builder run = new Action.Builder();
        Objects.requireNonNull(carContext.getString(R.string.car_run));
        run.title = CarText.create(carContext.getString(R.string.car_run));
        // Mode 1 makes the delegate send the command and then pop this screen.
        run.onClickDelegate = OnClickDelegateImpl.create(new ActionDelegate(this, carContext, 1));
        actions.add(run.build());
        // Action limits are rechecked after each add because the list grows step by step.
        ActionsConstraints.BODY.validateOrThrow(actions);
        Action.Builder cancel = new Action.Builder();
        Objects.requireNonNull(carContext.getString(R.string.car_cancel));
        cancel.title = CarText.create(carContext.getString(R.string.car_cancel));
        cancel.onClickDelegate = OnClickDelegateImpl.create(new CancelClickListener(this));
        actions.add(cancel.build());
        ActionsConstraints.BODY.validateOrThrow(actions);
        if (text.isEmpty()) throw new IllegalStateException("Message cannot be empty");
        String stack = "" + Log.getStackTraceString(null);
        if (!stack.isEmpty()) {
            builder.debugMessage = CarText.create(stack);
        }
        return new MessageTemplate(builder);
    }
}
