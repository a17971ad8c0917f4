package androidx.car.app.constraints;

/** Stand-in for the car's constraint manager: the host's list and grid limit. */
public class ConstraintManager {
    public static final int CONTENT_LIMIT_TYPE_LIST = 0;
    public static final int CONTENT_LIMIT_TYPE_GRID = 1;

    private final int limit;

    public ConstraintManager(int limit) {
        this.limit = limit;
    }

    public int getContentLimit(int type) {
        return limit;
    }
}
