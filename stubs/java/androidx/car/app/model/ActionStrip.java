package androidx.car.app.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a car template's strip of actions. */
public final class ActionStrip {
    private final List<Action> actions;

    public ActionStrip(Builder builder) {
        actions = new ArrayList<>(builder.actions);
    }

    public List<Action> getActions() {
        return actions;
    }

    public static class Builder {
        public final List<Action> actions = new ArrayList<>();

        /**
         * Duplicates are kept here, while the library refuses a second action of the same standard
         * type.
         */
        public Builder addAction(Action action) {
            actions.add(action);
            return this;
        }
    }
}
