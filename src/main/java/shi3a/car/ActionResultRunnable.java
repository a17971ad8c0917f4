package shi3a.car;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;

/** Shows the result of a sent command on the main thread and refreshes the screen that sent it. */
public final class ActionResultRunnable implements Runnable {
    public final CarContext carContext;
    public final int result;
    public final String label;
    public final ScreenRef ref;

    public ActionResultRunnable(CarContext carContext, int result, String label, ScreenRef ref) {
        this.carContext = carContext;
        this.result = result;
        this.label = label;
        this.ref = ref;
    }

    @Override
    public void run() {
        CarToast.makeText(carContext, CarIcons.describeResult(carContext, result, label), CarToast.LENGTH_SHORT).show();
        if (ref != null) {
            ref.screen.handler.removeCallbacks(ref.screen.pollTask);
            ref.screen.handler.post(ref.screen.pollTask);
        }
    }
}
