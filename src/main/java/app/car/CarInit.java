/*
 * Runs process-wide setup from a content provider's onCreate(). It stores the application, starts
 * a background handler thread and registers an activity tracker. On API 25 and up it also
 * publishes the car shortcut on its own thread. The data methods only return null or 0.
 */
package app.car;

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
 * Process bootstrap through a ContentProvider: the platform creates it
 * and calls onCreate() during process start, before
 * Application.onCreate().
 */
public class CarInit extends ContentProvider
{
   /// Set in onCreate() to the process's application.
   public static Application application;

   /// Process-wide widget refresher.
   public static final WidgetRefreshTask refresher = new WidgetRefreshTask();

   @Override public final boolean onCreate()
   {
      Context ctx = getContext();

      // If the application context is not an Application, init is skipped and application and
      // workerHandler stay null.
      if (ctx != null)
         if (ctx.getApplicationContext() instanceof Application)
            init((Application) ctx.getApplicationContext());

      if (ctx != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
         // publishes the car shortcut off the main thread
         new Thread(new ShortcutPublisher(ctx), "car-shortcut").start();

      return true;
   }

   public static int refCount = 0;

   /**
    * Posts run on the "lt-widget-states" thread; the field is null until init() runs.
    */
   public static Handler workerHandler;

   private void init(Application app)
   {
      application = app;

      HandlerThread t = new HandlerThread("lt-widget-states");
      t.start();
      workerHandler = new Handler(t.getLooper());

      application.registerActivityLifecycleCallbacks(new ActivityTracker());
   }

   /**
    * The provider serves no data, so every query and change is a no-op.
    */
   @Override public final Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
   @Override public final String getType(Uri u) { return null; }
   @Override public final Uri insert(Uri u, ContentValues v) { return null; }
   @Override public final int delete(Uri u, String s, String[] a) { return 0; }
   @Override public final int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
