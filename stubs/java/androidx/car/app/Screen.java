package androidx.car.app;

import androidx.car.app.model.Template;
import androidx.lifecycle.Lifecycle;

/** Stand-in for a car screen: its car context b, lifecycle c, and the template it shows. */
public abstract class Screen {
    public final CarContext b;
    public final Lifecycle c = new Lifecycle();

    protected Screen(CarContext carContext) {
        b = carContext;
    }

    /** The screen stack. */
    public ScreenManager i() {
        return b.getScreenManager();
    }

    public abstract Template onGetTemplate();

    /** Asks the host for a new template. */
    public void invalidate() {
        b.host.invalidated(this);
    }
}
