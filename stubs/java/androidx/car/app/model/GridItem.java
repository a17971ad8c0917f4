package androidx.car.app.model;

/** Stand-in for a tile of a car grid. */
public final class GridItem {
    public final CarText title;
    public final CarText text;
    public final CarIcon image;
    public final OnClickDelegateImpl onClickDelegate;

    private GridItem(Builder builder) {
        title = builder.title;
        text = builder.b;
        image = builder.c;
        onClickDelegate = builder.d;
    }

    /** Its title b(...), text b, image c and click delegate d. */
    public static final class Builder {
        private CarText title;
        public CarText b;
        public CarIcon c;
        public OnClickDelegateImpl d;

        public Builder b(CharSequence title) {
            this.title = CarText.create(title);
            return this;
        }

        public GridItem build() {
            if (title == null)
                throw new IllegalStateException("A title must be set on the grid item");
            return new GridItem(this);
        }
    }
}
