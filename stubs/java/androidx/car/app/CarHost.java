package androidx.car.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.car.app.model.Template;

/**
 * Stand-in for the Android Auto host, which plays the car: it makes the service's session and its
 * first screen, starts and stops screens, asks the top screen for its template whenever a screen
 * asks for it, and hands clicks and toggles on (through the templates' delegates).
 */
public final class CarHost {
    public final CarAppService service;
    public final Session session;
    public final ScreenManager screens = new ScreenManager(this);
    final int contentLimit;
    /** The template the car shows now. */
    public Template template;
    /** The toast the car shows now, null before the first. */
    public CharSequence toast;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Connects: the session and its first screen, with the host's API level and grid limit. */
    public CarHost(CarAppService service, int apiLevel, int contentLimit) {
        this.service = service;
        this.contentLimit = contentLimit;
        session = service.onCreateSession();
        session.carContext = new CarContext(service, this, apiLevel);
        session.getLifecycle().start();
        screens.push(session.onCreateScreen(new Intent()));
    }

    void invalidated(Screen screen) {
        main.post(() -> {
            if (screens.getTop() == screen)
                template = screen.onGetTemplate();
        });
    }

    /** Disconnects: stops the screens and ends the session. */
    public void disconnect() {
        for (Screen s : screens.stack) {
            s.getLifecycle().stop();
            s.getLifecycle().destroy();
        }
        screens.stack.clear();
        session.getLifecycle().stop();
        session.getLifecycle().destroy();
    }
}
