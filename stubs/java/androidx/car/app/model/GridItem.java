package androidx.car.app.model;

/** Stand-in for a tile of a car grid. */
public final class GridItem {
    public final CarText title;
    public final CarText text;
    public final CarIcon image;
    public final OnClickDelegateImpl onClickDelegate;

    private GridItem(Builder builder) {
        title = builder.title;
        text = builder.text;
        image = builder.image;
        onClickDelegate = builder.onClickDelegate;
    }

    public static final class Builder {
        private CarText title;
        public CarText text;
        public CarIcon image;
        public OnClickDelegateImpl onClickDelegate;

        public Builder setTitle(CharSequence title) {
            this.title = CarText.create(title);
            return this;
        }

        /**
         * Only the title is checked here, while the library also requires an image on a grid item
         * that is not loading.
         */
        public GridItem build() {
            if (title == null)
                throw new IllegalStateException("A title must be set on the grid item");
            return new GridItem(this);
        }
    }
}
