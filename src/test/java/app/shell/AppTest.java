/*
 * Base for the app's Robolectric tests. Before each test it registers a speech recognizer,
 * launches the activity, idles the main looper and takes an EngineLog mark. After each test it
 * tears the activity down and resets shared static state. Subclasses call calls() to read the
 * engine log since that mark.
 */
package app.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.speech.RecognitionService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Launches the app's launcher activity before each test and destroys it after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<shi3am> app;
    protected shi3am activity;
    protected long mark;

    @Before
    public void launch() throws Exception {
        app = launch(new Intent(Intent.ACTION_MAIN));
    }

    protected ActivityController<shi3am> launch(Intent intent) throws Exception {
        Application context = org.robolectric.RuntimeEnvironment.getApplication();
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "speech";
        recognizer.serviceInfo.name = "speech.Service";
        // A recognizer is registered so that a query for the RecognitionService interface finds
        // one during launch.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        intent.setClass(context, shi3am.class);
        app = Robolectric.buildActivity(shi3am.class, intent).setup();
        activity = app.get();
        // Idling before the mark lets queued start-up work run first, so calls() returns only what
        // the test itself triggers.
        shadowOf(Looper.getMainLooper()).idle();
        mark = EngineLog.mark();
        return app;
    }

    @After
    public void close() {
        app.pause().stop().destroy();
        // The static permissions and the default-launcher flag outlive the activity, so they are
        // reset for the next test.
        shi3aCtx.permissions = new int[]{0, 0, 0};
        shi3a.g_isDefaultLauncher = false;
    }

    protected List<String> calls() throws Exception {
        // Idles first so that work the test posted to the main looper has logged before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return EngineLog.since(mark);
    }

}
