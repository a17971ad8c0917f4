package androidx.car.app.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the shrunk pane builder: rows a, actions b. */
@SuppressWarnings("rawtypes")
public final class i0_2 {
    public final ArrayList a = new ArrayList();
    public final List<Action> b = new ArrayList<>();
}
