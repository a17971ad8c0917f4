package androidx.car.app.model;

/** Stand-in for a car grid. */
public final class GridTemplate implements Template {
    public final boolean loading;
    public final ItemList itemList;
    public final CarText title;
    public final Action headerAction;
    public final ActionStrip actionStrip;

    private GridTemplate(Builder builder) {
        loading = builder.loading;
        itemList = builder.itemList;
        title = builder.title;
        headerAction = builder.headerAction;
        actionStrip = builder.actionStrip;
    }

    public static final class Builder {
        public boolean loading;
        public ItemList itemList;
        public CarText title;
        public Action headerAction;
        public ActionStrip actionStrip;

        public GridTemplate build() {
            if (loading == (itemList != null))
                throw new IllegalStateException("Template is in a loading state but lists are added, or vice versa");
            return new GridTemplate(this);
        }
    }
}
