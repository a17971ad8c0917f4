package androidx.car.app.model;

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

    Row(n0_2 builder) {
        title = builder.title;
        texts = builder.texts;
        image = builder.c;
        imageType = builder.j;
        onClickDelegate = builder.g;
        browsable = builder.i;
        toggle = builder.f;
    }
}
