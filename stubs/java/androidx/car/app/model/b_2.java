package androidx.car.app.model;

/** The action strip builder under its shrunk name. */
public final class b_2 extends ActionStrip.Builder {
}
