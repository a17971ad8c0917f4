/*
 * Base for car screens refreshed by polling. A PollTask runs on a main-thread handler, and
 * subclasses supply stateSignature(), a string that changes whenever anything shown changes. onStart()
 * queues the task and onStop() removes any pending run of it.
 */
package shi3a.car;

import android.os.Handler;
import android.os.Looper;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.lifecycle.DefaultLifecycleObserver;

/**
 * A screen which is refreshed by polling the state of the engine.
 */
public abstract class CarPollScreen extends Screen implements DefaultLifecycleObserver
{
    /** How long after the engine was acquired a missing connection is reported, in ms. */
    static final long STALE = 15_000L;


    /** The handler posting tasks on the UI thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** The last state signature. */
    public String lastSignature = null;

    /** The task polling the state. */
    public final PollTask pollTask = new PollTask(0, this);


    /**
     * Constructor.
     *
     * @param session The car context.
     */
    public CarPollScreen(CarContext session)
    {
        super(session);

        getLifecycle().addObserver(this);
    }

    /**
     * Returns whether the engine was acquired long enough ago for a missing connection to be
     * reported.
     *
     * @return The calculation result.
     */
    public static boolean isStale()
    {
        // Also true before any acquisition: the acquire time is then 0, so the elapsed time equals
        // the current epoch milliseconds.
        return LtCar.sinceAcquired() > CarPollScreen.STALE;
    }


    /**
     * Starts the state polling.
     */
    @Override
    public final void onStart()
    {
        // Removing first keeps at most one pending copy of the task when onStart() is called repeatedly.
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);
    }

    /**
     * Stops the state polling.
     */
    @Override
    public final void onStop()
    {
        handler.removeCallbacks(pollTask);
    }


    /**
     * Refreshes the state from the engine, and returns a string which identifies everything
     * displayed on screen.
     *
     * @return The signature string.
     */
    public abstract String stateSignature();
}
