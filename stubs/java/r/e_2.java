package r;

import androidx.car.app.model.CarText;

/** Stand-in for the shrunk text rules (e a list's title, f a pane's title): plain text, always met here. */
public final class e_2 {
    public static final e_2 e = new e_2();
    public static final e_2 f = new e_2();

    public void b(CarText text) {
        if (text == null)
            throw new IllegalArgumentException("no text");
    }
}
