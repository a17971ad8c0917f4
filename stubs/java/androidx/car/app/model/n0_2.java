package androidx.car.app.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the shrunk row builder: title c(...), texts a(...), image c and type j, click g, browsable i, toggle f. */
public final class n0_2 {
    CarText title;
    final List<CarText> texts = new ArrayList<>();
    public CarIcon c;
    public int j;
    public OnClickDelegateImpl g;
    public boolean i;
    public Toggle f;

    public n0_2 c(CharSequence title) {
        this.title = CarText.create(title);
        return this;
    }

    public n0_2 a(CharSequence text) {
        if (texts.size() == 2)
            throw new IllegalArgumentException("Cannot add more than 2 text lines");
        texts.add(CarText.create(text));
        return this;
    }

    public Row b() {
        if (title == null)
            throw new IllegalStateException("A title must be set on the row");
        if (f != null && g != null)
            throw new IllegalStateException("If a row contains a toggle, it must not have an onClickListener set");
        return new Row(this);
    }
}
