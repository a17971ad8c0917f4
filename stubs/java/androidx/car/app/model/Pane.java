package androidx.car.app.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a car pane: rows and actions. */
public final class Pane {
    private final List<Row> rows;
    private final List<Action> actions;

    @SuppressWarnings("unchecked")
    public Pane(i0_2 builder) {
        rows = new ArrayList<>(builder.a);
        actions = new ArrayList<>(builder.b);
    }

    public List<Row> getRows() {
        return rows;
    }

    public List<Action> getActions() {
        return actions;
    }
}
