package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a lifecycle: its observers, told of each start, stop and the end. */
public final class Lifecycle {
    private final List<DefaultLifecycleObserver> observers = new ArrayList<>();

    /** Adds an observer. */
    public void addObserver(DefaultLifecycleObserver observer) {
        observers.add(observer);
    }

    public void start() {
        for (DefaultLifecycleObserver o : new ArrayList<>(observers))
            o.onStart();
    }

    public void stop() {
        for (DefaultLifecycleObserver o : new ArrayList<>(observers))
            o.onStop();
    }

    public void destroy() {
        for (DefaultLifecycleObserver o : new ArrayList<>(observers))
            o.onDestroy();
        observers.clear();
    }
}
