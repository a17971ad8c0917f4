package androidx.car.app.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a car template's strip of actions. */
public final class ActionStrip {
    private final List<Action> actions;

    public ActionStrip(Builder builder) {
        actions = new ArrayList<>(builder.a);
    }

    public List<Action> getActions() {
        return actions;
    }

    /** Its actions a. */
    public static class Builder {
        public final List<Action> a = new ArrayList<>();

        public Builder addAction(Action action) {
            a.add(action);
            return this;
        }

        public Builder a(Action action) {
            return addAction(action);
        }
    }
}
