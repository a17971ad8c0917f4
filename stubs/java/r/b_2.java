package r;

import androidx.car.app.model.Action;

import java.util.List;

/** Stand-in for the shrunk action limits: l the header (1), m a body's actions (2), n the action strip (2). */
public final class b_2 {
    public static final b_2 l = new b_2(1);
    public static final b_2 m = new b_2(2);
    public static final b_2 n = new b_2(2);

    private final int max;

    private b_2(int max) {
        this.max = max;
    }

    public void a(List<Action> actions) {
        if (actions.size() > max)
            throw new IllegalArgumentException("Action list exceeded max number of " + max + " actions");
    }
}
