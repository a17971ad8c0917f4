package shi3a.car;

import android.content.Intent;

import androidx.car.app.CarAppService;
import androidx.car.app.Screen;
import androidx.car.app.Session;
import androidx.lifecycle.DefaultLifecycleObserver;

/** The Android Auto app: each session holds the engine for the car and opens the home grid. */
public final class CarService extends CarAppService {
    @Override
    public Session onCreateSession() {
        return new CarSession();
    }

    static final class CarSession extends Session implements DefaultLifecycleObserver {
        @Override
        public Screen onCreateScreen(Intent intent) {
            LtCar.acquire(getCarContext());
            getLifecycle().addObserver(this);
            return new CarHomeScreen(getCarContext());
        }

        @Override
        public void onDestroy() {
            LtCar.release(getCarContext());
        }
    }
}
