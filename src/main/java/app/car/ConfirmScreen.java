package app.car;

import android.util.Log;

import androidx.car.app.model.Action;
import androidx.car.app.model.CarText;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickDelegateImpl;
import androidx.car.app.model.x0_2;

import com.elnenor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/** Asks for confirmation before sending a command. */
public final class ConfirmScreen extends androidx.car.app.c0_2 {
    public final CarDevice entry;
    public final String command;
    public final String target;
    public final String label;

    public ConfirmScreen(androidx.car.app.t_2 context, CarDevice entry, String command, String target, String label) {
        super(context);
        this.entry = entry;
        this.command = command;
        this.target = target;
        this.label = label;
    }

    @Override
    public x0_2 k() {
        // The question reads "label: target?".
        String targetName = CarHelper.describeTarget(b, target);
        String message = label + ": " + targetName + "?";
        androidx.car.app.model.x xb = new androidx.car.app.model.x();
        ArrayList rows = new ArrayList<>();
        xb.e = rows;
        // Message and title must be non-null before CarText is built.
        Objects.requireNonNull(message);
        CarText messageText = xb.b = CarText.create(message);
        Objects.requireNonNull(label);
        CarText titleText = xb.a = CarText.create(label);
        r.e_2.e.b(titleText);
        Action onlyBack = Action.BACK;
        r.b_2 backOnly = r.b_2.l;
        Objects.requireNonNull(onlyBack);
        // The header action list may hold only the back action.
        backOnly.a(Collections.singletonList(onlyBack));
        xb.d = onlyBack;
        androidx.car.app.model.a_2 runButton = new androidx.car.app.model.a_2();
        String runLabel = b.getString(R.string.car_run);
        Objects.requireNonNull(runLabel);
        runButton.a = CarText.create(runLabel);
        // Run sends the stored command through NavigationClick mode 1, which then pops this
        // screen.
        runButton.c = OnClickDelegateImpl.create(new NavigationClick(this, b, 1));
        rows.add(runButton.a());
        r.b_2 allActions = r.b_2.m;
        allActions.a(rows);
        androidx.car.app.model.a_2 cancelButton = new androidx.car.app.model.a_2();
        String cancelLabel = b.getString(R.string.car_cancel);
        Objects.requireNonNull(cancelLabel);
        cancelButton.a = CarText.create(cancelLabel);
        cancelButton.c = OnClickDelegateImpl.create(new BackActionClick(this));
        rows.add(cancelButton.a());
        // Validated again after each row is added, so both buttons pass the action list rules.
        allActions.a(rows);
        // The message template rejects an empty message.
        if (messageText.isEmpty())
            throw new IllegalStateException("Message cannot be empty");
        // With a null throwable the stack trace string is normally empty, so the debug field stays
        // unset.
        String stackTraceString = "" + Log.getStackTraceString(null);
        if (!stackTraceString.isEmpty())
            xb.c = CarText.create(stackTraceString);
        return new MessageTemplate(xb);
    }
}
