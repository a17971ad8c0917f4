package androidx.car.app.model;

/** Stand-in for an action of a car template. */
public final class Action {
    public static final Action BACK = new Action(null);
    public static final Action APP_ICON = new Action(null);

    public final CarText title;
    public final CarIcon icon;
    public final OnClickDelegateImpl onClickDelegate;

    private Action(Builder builder) {
        title = builder == null ? null : builder.a;
        icon = builder == null ? null : builder.b;
        onClickDelegate = builder == null ? null : builder.c;
    }

    /** Its title a, icon b and click delegate c. */
    public static class Builder {
        public CarText a;
        public CarIcon b;
        public OnClickDelegateImpl c;

        public Action build() {
            if (a == null && b == null)
                throw new IllegalStateException("An action must have either an icon or a title");
            return new Action(this);
        }

        public Action a() {
            return build();
        }
    }
}
