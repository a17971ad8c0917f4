package androidx.car.app;

/**
 * Stand-in for the car library's toast, which the host shows on the car's screen: here the host
 * part keeps the text it shows in {@link CarHost#toast}.
 */
public final class CarToast {
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    private final CarContext carContext;
    private final CharSequence text;

    private CarToast(CarContext carContext, CharSequence text) {
        this.carContext = carContext;
        this.text = text;
    }

    public static CarToast makeText(CarContext carContext, CharSequence text, int duration) {
        return new CarToast(carContext, text);
    }

    public void show() {
        carContext.host.toast = text;
    }
}
