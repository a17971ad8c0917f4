package androidx.car.app.model.constraints;

import androidx.car.app.model.Action;

import java.util.List;

/** Stand-in for the car's limit on a template's actions: the header (1), a body's (2) and the action strip (2). */
public final class ActionsConstraints {
    public static final ActionsConstraints HEADER = new ActionsConstraints(1);
    public static final ActionsConstraints BODY = new ActionsConstraints(2);
    public static final ActionsConstraints STRIP = new ActionsConstraints(2);

    private final int max;

    private ActionsConstraints(int max) {
        this.max = max;
    }

    public void validateOrThrow(List<Action> actions) {
        if (actions.size() > max)
            throw new IllegalArgumentException("Action list exceeded max number of " + max + " actions");
    }
}
