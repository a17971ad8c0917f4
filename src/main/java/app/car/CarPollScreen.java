package app.car;

import android.os.Handler;
import android.os.Looper;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.lifecycle.DefaultLifecycleObserver;

/**
 * Base for screens that poll the engine on the main thread while active;
 * subclasses build their template from the fields collected in
 * stateKey().
 */
public abstract class CarPollScreen extends Screen implements DefaultLifecycleObserver
{
   public final Handler handler = new Handler(Looper.getMainLooper());
   public final RefreshTask pollTask;
   public String lastKey = null;

   public CarPollScreen(CarContext ctx)
   {
      super(ctx);
      pollTask = new RefreshTask(0, this);
      // Registers this screen as a lifecycle observer so that onStart() starts polling and onStop() stops it.
      getLifecycle().addObserver(this); // lifecycle callbacks drive the polling
   }

   /// Collects the inputs of onGetTemplate() and returns a key that changes
   /// whenever any of them changes.
   public abstract String stateKey();

   /// True once the engine was acquired more than 15 seconds ago.
   public static boolean isRecentlyAcquired()
   {
      // Compares milliseconds since the last acquire from zero references, so 15001 ms gives true
      // and 15000 ms gives false.
      return LtCar.sinceAcquired() > 15000L;
   }

   @Override public final void onStart()
   {
      // Removing first makes sure repeated starts leave only one pending poll.
      handler.removeCallbacks(pollTask);
      handler.post(pollTask);
   }

   @Override public final void onStop()
   {
      handler.removeCallbacks(pollTask);
   }
}
