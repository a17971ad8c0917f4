package androidx.car.app;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

/** Stand-in for a car app session: it makes the first screen and lives as long as the car is connected. */
public abstract class Session {
    CarContext carContext;
    private final Lifecycle lifecycle = new Lifecycle();

    public final CarContext getCarContext() {
        return carContext;
    }

    public final Lifecycle getLifecycle() {
        return lifecycle;
    }

    public abstract Screen onCreateScreen(Intent intent);
}
