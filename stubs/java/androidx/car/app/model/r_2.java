package androidx.car.app.model;

/** The item list builder under its shrunk name. */
public final class r_2 extends ItemList.Builder {
}
