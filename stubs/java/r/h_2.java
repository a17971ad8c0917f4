package r;

import java.util.List;

/** Stand-in for the shrunk pane limits d: at most a (2) actions and 4 rows. */
public final class h_2 {
    public static final h_2 d = new h_2(2, 4);

    public final int a;
    private final int maxRows;

    private h_2(int maxActions, int maxRows) {
        this.a = maxActions;
        this.maxRows = maxRows;
    }

    public void a(List<?> rows) {
        if (rows.size() > maxRows)
            throw new IllegalArgumentException("The number of rows on the pane exceeded the supported max of " + maxRows);
    }
}
