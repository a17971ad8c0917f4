package androidx.car.app.model;

/** Stand-in for what a car screen shows. */
public interface Template {
}
