package androidx.car.app.model;

/** Stand-in for an action of a car template. */
public final class Action {
    public static final Action BACK = new Action(null);
    public static final Action APP_ICON = new Action(null);

    public final CarText title;
    public final CarIcon icon;
    public final OnClickDelegateImpl onClickDelegate;

    private Action(Builder builder) {
        title = builder == null ? null : builder.title;
        icon = builder == null ? null : builder.icon;
        onClickDelegate = builder == null ? null : builder.onClickDelegate;
    }

    public static class Builder {
        public CarText title;
        public CarIcon icon;
        public OnClickDelegateImpl onClickDelegate;

        public Action build() {
            // An empty title passes this check here, unlike the library, which also rejects a
            // title whose text is empty.
            if (title == null && icon == null)
                throw new IllegalStateException("An action must have either an icon or a title");
            return new Action(this);
        }
    }
}
