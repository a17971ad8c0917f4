/*
 * Runs the car setup from a content provider, which Android creates at process start before
 * Application.onCreate. onCreate() publishes the Application and a handler on a dedicated
 * lt-widget-states thread through static fields. It also registers a LifecycleWatcher and starts
 * the shortcut installer on its own thread. The data methods answer with empty results.
 */
package shi3a.car;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Initializes the car part of the application at process start: the thread of the widget
 * states, the watcher of the activity lifecycle, and the car shortcut.
 */
public class CarInit extends ContentProvider
{
    public static int callCount = 0;

    public static final WidgetRefreshTask session = new WidgetRefreshTask();

    /** Application context. */
    public static Application application;

    public static int sdkFlag;

    /** Thread handler for widget state updates. */
    public static Handler workerHandler;


    /** Sets up the application, the widget states thread and the car shortcut. */
    @Override
    public boolean onCreate()
    {
        Context context = getContext();

        // A worker thread for the widget states.
        if (context != null)
        {
            Context ctx = context.getApplicationContext();

            // Without an Application context the static fields stay null, and no worker thread or
            // lifecycle watcher is set up.
            if (ctx instanceof Application)
            {
                application = (Application)ctx;

                HandlerThread handlerThread = new HandlerThread("lt-widget-states");

                // The thread is started first because getLooper() returns null for a thread that
                // is not yet alive.
                handlerThread.start();

                workerHandler = new Handler(handlerThread.getLooper());

                application.registerActivityLifecycleCallbacks(new LifecycleWatcher());
            }
        }

        // The car shortcut is installed on a separate thread.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            new Thread(new ShortcutInstaller(context), "car-shortcut").start();

        // Returning true reports the provider as loaded even when the setup above was skipped.
        return true;
    }

    /** Not implemented. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    /** Not implemented. */
    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    /** Not implemented. */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    /** Not implemented. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    /** Not implemented. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
