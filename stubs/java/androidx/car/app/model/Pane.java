package androidx.car.app.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a car pane: rows and actions. */
public final class Pane {
    private final List<Row> rows;
    private final List<Action> actions;

    /**
     * An empty pane passes here, while the library requires rows unless the pane is loading.
     */
    public Pane(Builder builder) {
        rows = new ArrayList<>(builder.rows);
        actions = new ArrayList<>(builder.actions);
    }

    public List<Row> getRows() {
        return rows;
    }

    public List<Action> getActions() {
        return actions;
    }

    public static final class Builder {
        public final ArrayList<Row> rows = new ArrayList<>();
        public final List<Action> actions = new ArrayList<>();
    }
}
