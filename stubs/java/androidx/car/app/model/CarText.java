package androidx.car.app.model;

/** Stand-in for a car text. */
public final class CarText {
    public final String text;

    private CarText(String text) {
        this.text = text;
    }

    public static CarText create(CharSequence text) {
        // Any spans of the text are dropped here; the library keeps them.
        return new CarText(text.toString());
    }

    public boolean isEmpty() {
        return text.isEmpty();
    }

    @Override
    public String toString() {
        return text;
    }
}
