package androidx.car.app;

import java.util.ArrayDeque;

/** Stand-in for the car's screen stack: the top screen is started, the others stopped. */
public final class ScreenManager {
    final ArrayDeque<Screen> stack = new ArrayDeque<>();
    private final CarHost host;

    ScreenManager(CarHost host) {
        this.host = host;
    }

    /** Pushes a screen. */
    public void push(Screen screen) {
        Screen top = stack.peek();
        if (top != null)
            top.getLifecycle().stop();
        stack.push(screen);
        screen.getLifecycle().start();
        host.invalidated(screen);
    }

    /** Pops the top screen, unless it is the root. */
    public void pop() {
        if (stack.size() < 2)
            return;
        Screen top = stack.pop();
        top.getLifecycle().stop();
        top.getLifecycle().destroy();
        Screen next = stack.peek();
        next.getLifecycle().start();
        host.invalidated(next);
    }

    public Screen getTop() {
        return stack.peek();
    }
}
