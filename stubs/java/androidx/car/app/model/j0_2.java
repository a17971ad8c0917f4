package androidx.car.app.model;

/** Stand-in for the shrunk pane template builder: title a, pane b, header action c, action strip d. */
public final class j0_2 {
    public CarText a;
    public Pane b;
    public Action c;
    public ActionStrip d;
}
