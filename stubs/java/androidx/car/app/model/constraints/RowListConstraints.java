package androidx.car.app.model.constraints;

import java.util.List;

/** Stand-in for the car's limits on a pane: at most 2 actions and 4 rows. */
public final class RowListConstraints {
    public static final RowListConstraints PANE = new RowListConstraints(2, 4);
    public final int maxActions;
    private final int maxRows;

    private RowListConstraints(int maxActions, int maxRows) {
        this.maxActions = maxActions;
        this.maxRows = maxRows;
    }

    public void validateOrThrow(List<?> rows) {
        if (rows.size() > maxRows)
            throw new IllegalArgumentException("The number of rows on the pane exceeded the supported max of " + maxRows);
    }
}
