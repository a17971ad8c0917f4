/*
 * Shows a car message screen asking whether to send one command, with Run and Cancel buttons and a
 * back header action. The constructor stores the device and the command values. onGetTemplate
 * builds the message from the label and CarHelper.describeTarget. Run hands the stored values to
 * NavigationClick mode 1, which sends them and pops this screen. Cancel goes through
 * BackActionClick.
 */
package app.car;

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

/** Asks for confirmation before sending a command. */
public final class ConfirmScreen extends Screen {
    public final CarDevice entry;
    public final String command;
    public final String target;
    public final String label;

    /**
     * NavigationClick passes command as sendCommand's third argument and target as its fourth.
     * Callers fill them with the device or target name and the action.
     */
    public ConfirmScreen(CarContext context, CarDevice entry, String command, String target, String label) {
        super(context);
        this.entry = entry;
        this.command = command;
        this.target = target;
        this.label = label;
    }

    @Override
    public Template onGetTemplate() {
        String targetName = CarHelper.describeTarget(getCarContext(), target);
        // Never empty, because it always holds ": " and "?"; e.g. label "Gate" gives "Gate: " plus
        // the description plus "?".
        String message = label + ": " + targetName + "?";
        MessageTemplate.Builder xb = new MessageTemplate.Builder();
        ArrayList rows = new ArrayList<>();
        xb.actions = rows;
        Objects.requireNonNull(message);
        CarText messageText = xb.message = CarText.create(message);
        Objects.requireNonNull(label);
        CarText titleText = xb.title = CarText.create(label);
        // The title, the header action and the body actions are each checked against car-app
        // constraints, and validateOrThrow throws when one doesn't fit.
        CarTextConstraints.TITLE.validateOrThrow(titleText);
        Action onlyBack = Action.BACK;
        ActionsConstraints backOnly = ActionsConstraints.HEADER;
        Objects.requireNonNull(onlyBack);
        backOnly.validateOrThrow(Collections.singletonList(onlyBack));
        xb.headerAction = onlyBack;
        Action.Builder runButton = new Action.Builder();
        String runLabel = getCarContext().getString(R.string.car_run);
        Objects.requireNonNull(runLabel);
        runButton.title = CarText.create(runLabel);
        runButton.onClickDelegate = OnClickDelegateImpl.create(new NavigationClick(this, getCarContext(), 1));
        rows.add(runButton.build());
        ActionsConstraints allActions = ActionsConstraints.BODY;
        // Body actions are validated after each add, so going over the BODY limit fails at the
        // button that crosses it.
        allActions.validateOrThrow(rows);
        Action.Builder cancelButton = new Action.Builder();
        String cancelLabel = getCarContext().getString(R.string.car_cancel);
        Objects.requireNonNull(cancelLabel);
        cancelButton.title = CarText.create(cancelLabel);
        cancelButton.onClickDelegate = OnClickDelegateImpl.create(new BackActionClick(this));
        rows.add(cancelButton.build());
        allActions.validateOrThrow(rows);
        if (messageText.isEmpty())
            throw new IllegalStateException("Message cannot be empty");
        String stackTraceString = "" + Log.getStackTraceString(null);
        if (!stackTraceString.isEmpty())
            xb.debugMessage = CarText.create(stackTraceString);
        return new MessageTemplate(xb);
    }
}
