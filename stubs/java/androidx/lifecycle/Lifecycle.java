package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a lifecycle: its observers, told of each start, stop and the end. */
public final class Lifecycle {
    private final List<e_2> observers = new ArrayList<>();

    /** Adds an observer. */
    public void a(e_2 observer) {
        observers.add(observer);
    }

    public void start() {
        for (e_2 o : new ArrayList<>(observers))
            o.c();
    }

    public void stop() {
        for (e_2 o : new ArrayList<>(observers))
            o.e();
    }

    public void destroy() {
        for (e_2 o : new ArrayList<>(observers))
            o.onDestroy();
        observers.clear();
    }
}
