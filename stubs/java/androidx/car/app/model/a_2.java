package androidx.car.app.model;

/** The action builder under its shrunk name. */
public final class a_2 extends Action.Builder {
}
