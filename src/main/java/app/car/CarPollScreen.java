package app.car;

import android.os.Handler;
import android.os.Looper;

/**
 * Base for screens that poll the engine on the main thread while active;
 * subclasses build their template from the fields collected in
 * stateKey().
 */
public abstract class CarPollScreen extends androidx.car.app.c0_2 implements androidx.lifecycle.e_2
{
   public final Handler handler = new Handler(Looper.getMainLooper());
   public final RefreshTask pollTask;
   public String lastKey = null;

   public CarPollScreen(androidx.car.app.t_2 ctx)
   {
      super(ctx);
      pollTask = new RefreshTask(0, this);
      // Registers this screen as a lifecycle observer so that c() starts polling and e() stops it.
      c.a(this); // lifecycle callbacks drive the polling
   }

   /// Collects the inputs of k() and returns a key that changes
   /// whenever any of them changes.
   public abstract String stateKey();

   /// True once the engine was acquired more than 15 seconds ago.
   public static boolean isRecentlyAcquired()
   {
      // Compares milliseconds since the last acquire from zero references, so 15001 ms gives true
      // and 15000 ms gives false.
      return LtCar.sinceAcquired() > 15000L;
   }

   @Override public final void c()
   {
      // Removing first makes sure repeated starts leave only one pending poll.
      handler.removeCallbacks(pollTask);
      handler.post(pollTask);
   }

   @Override public final void e()
   {
      handler.removeCallbacks(pollTask);
   }
}
