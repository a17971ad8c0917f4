package androidx.car.app.model;

/** Stand-in for a car pane template. */
public final class PaneTemplate implements Template {
    public final CarText title;
    public final Pane pane;
    public final Action headerAction;
    public final ActionStrip actionStrip;

    public PaneTemplate(j0_2 builder) {
        title = builder.a;
        pane = builder.b;
        headerAction = builder.c;
        actionStrip = builder.d;
    }
}
