package androidx.car.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the car app service, which the car host binds to make sessions. */
public abstract class CarAppService extends Service {
    public abstract Session onCreateSession();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
