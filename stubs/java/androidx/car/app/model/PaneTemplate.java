package androidx.car.app.model;

/** Stand-in for a car pane template. */
public final class PaneTemplate implements Template {
    public final CarText title;
    public final Pane pane;
    public final Action headerAction;
    public final ActionStrip actionStrip;

    /**
     * Unlike the library's builder, this checks neither the pane's rows nor its actions.
     */
    public PaneTemplate(Builder builder) {
        title = builder.title;
        pane = builder.pane;
        headerAction = builder.headerAction;
        actionStrip = builder.actionStrip;
    }

    public static final class Builder {
        public CarText title;
        public Pane pane;
        public Action headerAction;
        public ActionStrip actionStrip;
    }
}
