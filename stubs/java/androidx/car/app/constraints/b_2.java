package androidx.car.app.constraints;

/** The constraint manager under its shrunk name. */
public final class b_2 extends ConstraintManager {
    public b_2(int limit) {
        super(limit);
    }

    public int a(int type) {
        return getContentLimit(type);
    }
}
