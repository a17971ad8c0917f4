package androidx.car.app;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.car.app.constraints.ConstraintManager;

/** Stand-in for the car context: the app's context with the car host's API level and services. */
public class CarContext extends ContextWrapper {
    /** The Car App API level the host established, 0 before. */
    private final int apiLevel;
    final CarHost host;

    CarContext(Context base, CarHost host, int apiLevel) {
        super(base);
        this.host = host;
        this.apiLevel = apiLevel;
    }

    /** The car service of that class; here only the constraint manager. */
    public <T> T getCarService(Class<T> service) {
        if (service == ConstraintManager.class)
            return service.cast(new ConstraintManager(host.contentLimit));
        throw new IllegalArgumentException("no such car service: " + service);
    }

    public int getCarAppApiLevel() {
        return apiLevel;
    }

    public ScreenManager getScreenManager() {
        return host.screens;
    }
}
