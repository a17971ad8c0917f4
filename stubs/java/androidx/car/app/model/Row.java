package androidx.car.app.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a row of a car list or pane. */
public final class Row {
    public final CarText title;
    public final List<CarText> texts;
    public final CarIcon image;
    public final int imageType;
    public final OnClickDelegateImpl onClickDelegate;
    public final boolean browsable;
    public final Toggle toggle;

    Row(Builder builder) {
        title = builder.title;
        texts = builder.texts;
        image = builder.image;
        imageType = builder.imageType;
        onClickDelegate = builder.onClickDelegate;
        browsable = builder.browsable;
        toggle = builder.toggle;
    }

    public static final class Builder {
        CarText title;
        final List<CarText> texts = new ArrayList<>();
        public CarIcon image;
        public int imageType;
        public OnClickDelegateImpl onClickDelegate;
        public boolean browsable;
        public Toggle toggle;

        public Builder setTitle(CharSequence title) {
            this.title = CarText.create(title);
            return this;
        }

        public Builder addText(CharSequence text) {
            if (texts.size() == 2)
                throw new IllegalArgumentException("Cannot add more than 2 text lines");
            texts.add(CarText.create(text));
            return this;
        }

        /**
         * Browsable rows are not checked here, while the library also throws for a browsable row
         * that has a toggle or has no click listener.
         */
        public Row build() {
            if (title == null)
                throw new IllegalStateException("A title must be set on the row");
            if (toggle != null && onClickDelegate != null)
                throw new IllegalStateException("If a row contains a toggle, it must not have an onClickListener set");
            return new Row(this);
        }
    }
}
