package androidx.car.app.model.constraints;

import androidx.car.app.model.Action;

import java.util.List;

/** Stand-in for the car's limit on a template's actions: l the header (1), n the action strip (2). */
public final class ActionsConstraints {
    public static final ActionsConstraints l = new ActionsConstraints(1);
    public static final ActionsConstraints n = new ActionsConstraints(2);

    private final int max;

    private ActionsConstraints(int max) {
        this.max = max;
    }

    public void validateOrThrow(List<Action> actions) {
        if (actions.size() > max)
            throw new IllegalArgumentException("Action list exceeded max number of " + max + " actions");
    }
}
