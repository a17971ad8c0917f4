package androidx.car.app.model;

/** Stand-in for a car grid. */
public final class GridTemplate implements Template {
    public final boolean loading;
    public final ItemList itemList;
    public final CarText title;
    public final Action headerAction;
    public final ActionStrip actionStrip;

    private GridTemplate(Builder builder) {
        loading = builder.a;
        itemList = builder.b;
        title = builder.c;
        headerAction = builder.d;
        actionStrip = builder.e;
    }

    /** Loading a, items b, title c, header action d, action strip e. */
    public static final class Builder {
        public boolean a;
        public ItemList b;
        public CarText c;
        public Action d;
        public ActionStrip e;

        public GridTemplate build() {
            if (a == (b != null))
                throw new IllegalStateException("Template is in a loading state but lists are added, or vice versa");
            return new GridTemplate(this);
        }
    }
}
