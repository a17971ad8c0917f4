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
    public void b(Screen screen) {
        Screen top = stack.peek();
        if (top != null)
            top.c.stop();
        stack.push(screen);
        screen.c.start();
        host.invalidated(screen);
    }

    /** Pops the top screen, unless it is the root. */
    public void a() {
        if (stack.size() < 2)
            return;
        Screen top = stack.pop();
        top.c.stop();
        top.c.destroy();
        Screen next = stack.peek();
        next.c.start();
        host.invalidated(next);
    }

    public Screen getTop() {
        return stack.peek();
    }
}
