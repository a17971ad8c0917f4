/*
 * Runs the launcher activity through setup and down to destroy under Robolectric, then checks the
 * engine calls logged since a mark. It asserts that the GL view is the content's first child and
 * is the same object held in shi3a.m_pGlView, and that the context is null after destroy.
 */
package app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launchRunsTheStartPathAndDestroyReleasesTheContext() throws Exception {
        long mark = EngineLog.mark();
        ActivityController<shi3am> app = Robolectric.buildActivity(shi3am.class).setup();
        ViewGroup content = app.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof GL2jniview);
        assertSame(shi3a.m_pGlView, content.getChildAt(0));
        app.pause().stop().destroy();

        List<String> lines = EngineLog.since(mark);
        List<String> calls = EngineLog.names(mark);
        // getTextBeforeCursor calls are dropped before comparing, so only the remaining calls must
        // appear in this exact order.
        calls.removeIf(c -> c.equals("getTextBeforeCursor"));
        assertEquals(Arrays.asList("newThreadStack", "onCreateJ", "shLog", "onRetainedJ", "onCreateJ", "onAE",
                "onToken", "jfuncOnStart", "jfuncOnStop", "onReleasedJ", "deleteThreadStack"), calls);
        // The mark is taken before setup, so newThreadStack has to be the first logged line.
        assertTrue(lines.get(0).startsWith("newThreadStack Andr "));
        assertTrue(lines.contains("onCreateJ 35 true 35"));
        // The number in onRetainedJ may be any digits; only the format and the name are fixed.
        assertTrue(lines.stream().anyMatch(l -> l.matches("onRetainedJ \\d+ Elnenor")));
        assertNull(shi3aCtx.g_pCtx);
    }
}
