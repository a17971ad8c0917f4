package androidx.car.app;

import androidx.car.app.model.Template;
import androidx.lifecycle.Lifecycle;

/** Stand-in for a car screen: its car context, lifecycle, screen stack and the template it shows. */
public abstract class Screen {
    private final CarContext carContext;
    private final Lifecycle lifecycle = new Lifecycle();

    protected Screen(CarContext carContext) {
        this.carContext = carContext;
    }

    public final CarContext getCarContext() {
        return carContext;
    }

    public final Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** The screen stack. */
    public ScreenManager getScreenManager() {
        return carContext.getScreenManager();
    }

    public abstract Template onGetTemplate();

    /** Asks the host for a new template. */
    public void invalidate() {
        carContext.host.invalidated(this);
    }
}
