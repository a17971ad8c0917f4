package androidx.car.app.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the shrunk list template builder: loading a, items b, sections c, title d, header action e. */
public final class u_2 {
    public boolean a;
    public ItemList b;
    public final List<Object> c = new ArrayList<>();
    public CarText d;
    public Action e;

    public ListTemplate a() {
        if (a == (b != null || !c.isEmpty()))
            throw new IllegalStateException("Template is in a loading state but lists are added, or vice versa");
        return new ListTemplate(this);
    }
}
