package androidx.car.app;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.car.app.constraints.b_2;

/** Stand-in for the car context: the app's context with the car host's API level and services. */
public class CarContext extends ContextWrapper {
    /** The Car App API level the host established, 0 before. */
    public int d;
    final CarHost host;

    CarContext(Context base, CarHost host, int apiLevel) {
        super(base);
        this.host = host;
        this.d = apiLevel;
    }

    /** The car service of that class; here only the constraint manager. */
    public Object getCarService(Class<?> service) {
        if (service == b_2.class || service == androidx.car.app.constraints.ConstraintManager.class)
            return new b_2(host.contentLimit);
        throw new IllegalArgumentException("no such car service: " + service);
    }

    public Object b(Class<?> service) {
        return getCarService(service);
    }

    public ScreenManager getScreenManager() {
        return host.screens;
    }
}
