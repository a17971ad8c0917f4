/*
 * Tests the home screen widgets, which read the buttons copied from the car bridge into the
 * "lt-widgets" preferences. Each cell shows a button's label, with the cached state added once
 * statuses are fetched. The tests check which taps send a command to the engine, and when. Taps go
 * through the cell's click intent, and the test waits for the "lt-widget" thread to finish before
 * reading EngineLog. Preferences keys carry the widget's slot ("w"+id), the cached states ("st."),
 * the arm times ("arm.") and the send times ("sent.").
 */
package shi3a.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.elnenor.R;

import app.shell.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private SharedPreferences prefs;
    private long mark;

    @Before
    public void home() throws Exception {
        // Four buttons are saved: a gate, a toggled lamp, the protected p1, and c1 with no name or
        // type. LtWidget.saveButtons then copies them to the widgets.
        LtCar.saveButtons(Arrays.asList(CarButtonsTest.button("Gate", "g1", "open", "gate"), CarButtonsTest.button("Lamp", "l1", "toggle", "lamp"),
                CarButtonsTest.button("Safe", "p1", "on", "lamp"), CarButtonsTest.button("", "c1", "toggle", "")));
        LtWidget.saveButtons(app);
        // Sending with a null device puts g1 in the closed state and l1 in the off state, so known
        // states can be asserted later.
        LtCar.send(null, "g1", "close");
        LtCar.send(null, "l1", "off");
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        prefs = app.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE);
        mark = EngineLog.mark();
    }

    private String label(int widgetId, int cell) {
        // Cells are numbered 0 to 3, matching the four label ids.
        int[] labels = {R.id.lt_w_label0, R.id.lt_w_label1, R.id.lt_w_label2, R.id.lt_w_label3};
        return ((TextView) widgets.getViewFor(widgetId).findViewById(labels[cell])).getText().toString();
    }

    /** Taps the cell as the launcher does, through its click intent, and waits for the press to end. */
    private void press(int widgetId, int cell, boolean multi) throws Exception {
        int[] cells = {R.id.lt_w_cell0, R.id.lt_w_cell1, R.id.lt_w_cell2, R.id.lt_w_cell3};
        widgets.getViewFor(widgetId).findViewById(cells[cell]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The send runs on a thread named "lt-widget", and it is joined for up to 10 s so the
        // engine call has been logged before the test checks.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("lt-widget")) t.join(10000);
    }

    @Test
    public void cellsShowTheButtonsWithTheirStates() throws Exception {
        int four = widgets.createWidget(LtWidgetMulti.class, R.layout.lt_widget_multi);
        assertEquals("Gate", label(four, 0));
        // After updateStatuses the state appears on a second line of the label, and it is cached
        // in preferences as the state word followed by '|'.
        assertEquals("Boiler", label(four, 3)); // no name of its own: the device's label
        LtWidget.updateStatuses(app);
        assertEquals("Gate\nClosed", label(four, 0));
        assertEquals("Lamp\nOff", label(four, 1));
        assertTrue(prefs.getString("st.g1", "").startsWith("closed|"));

        int one = widgets.createWidget(LtWidget.class, R.layout.lt_widget_1x1);
        // Slot 9 is past the four buttons, so the one-button widget shows "Set up", and a tap
        // opens LtWidgetConfig with the widget's id. Deleting the widget removes its slot key.
        prefs.edit().putInt("w" + one, 9).commit();
        LtWidget.refreshAll(app);
        assertEquals("Set up", label(one, 0));
        widgets.getViewFor(one).findViewById(R.id.lt_w_cell0).performClick();
        Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(LtWidgetConfig.class.getName(), setup.getComponent().getClassName());
        assertEquals(one, setup.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        widgets.getAppWidgetProviderFor(one).onDeleted(app, new int[]{one});
        assertFalse(prefs.contains("w" + one));
    }

    @Test
    public void aPlainButtonSendsAtOnce() throws Exception {
        int four = widgets.createWidget(LtWidgetMulti.class, R.layout.lt_widget_multi);
        press(four, 1, true);
        // The lamp's toggle is sent straight away as ff.
        assertTrue(EngineLog.since(mark).contains("carSend " + LtCar.hexOf("l1".getBytes()) + " ff"));
    }

    @Test
    public void aProtectedDeviceIsNeverSent() throws Exception {
        int four = widgets.createWidget(LtWidgetMulti.class, R.layout.lt_widget_multi);
        // A tap on the protected p1 logs no carSend, and its label gets no state line.
        press(four, 2, true);
        assertFalse(EngineLog.names(mark).contains("carSend"));
        assertEquals("Safe", label(four, 2));
    }

    @Test
    public void aGateOrFlaggedDeviceSendsOnlyOnASecondTapWithinThreeSeconds() throws Exception {
        int four = widgets.createWidget(LtWidgetMulti.class, R.layout.lt_widget_multi);
        String armed = "arm." + four + ".0";
        // A first tap sends nothing, and an arm time 4 s old still sends nothing. An arm time 1 s
        // old sends open (01) to the gate and stores "sent.0".
        press(four, 0, true);
        assertFalse(EngineLog.names(mark).contains("carSend"));
        assertFalse(prefs.contains(armed));

        prefs.edit().putLong(armed, SystemClock.elapsedRealtime() - 4000).commit();
        press(four, 0, true);
        assertFalse(EngineLog.names(mark).contains("carSend"));

        prefs.edit().putLong(armed, SystemClock.elapsedRealtime() - 1000).commit();
        press(four, 0, true);
        assertTrue(EngineLog.since(mark).contains("carSend " + LtCar.hexOf("g1".getBytes()) + " 01"));
        assertTrue(prefs.contains("sent.0"));

        long at = EngineLog.mark();
        // Even with a fresh arm time, a "sent.0" from one second ago blocks another send.
        prefs.edit().putLong("sent.0", SystemClock.elapsedRealtime() - 1000).putLong(armed, SystemClock.elapsedRealtime()).commit();
        press(four, 0, true);
        assertFalse(EngineLog.names(at).contains("carSend"));

        // c1 is flagged with an alert, so it also waits for an arm, after which its toggle is sent
        // as ff.
        prefs.edit().putLong("arm." + four + ".3", SystemClock.elapsedRealtime() - 1000).commit();
        press(four, 3, true);
        assertTrue(EngineLog.since(at).contains("carSend " + LtCar.hexOf("c1".getBytes()) + " ff"));
    }

    @Test
    public void statesAreRefreshedWhileTheAppIsShown() throws Exception {
        Robolectric.setupContentProvider(CarInit.class);
        prefs.edit().clear().commit();
        LtWidget.saveButtons(app);
        widgets.createWidget(LtWidgetMulti.class, R.layout.lt_widget_multi);
        // While the editor is shown, CarInit's call count rises by one and the worker looper fills
        // in the cached states. Destroying the activity brings the count back down.
        int before = CarInit.callCount;
        ActivityController<CarButtonsActivity> shown = Robolectric.buildActivity(CarButtonsActivity.class).setup();
        shadowOf(CarInit.workerHandler.getLooper()).idle();
        assertTrue(prefs.getString("st.l1", "").contains("|"));
        assertEquals(before + 1, CarInit.callCount);
        shown.pause().stop().destroy();
        assertEquals(before, CarInit.callCount);
    }

    @Test
    public void theSetupStoresTheSlotOfAOneButtonWidget() throws Exception {
        int one = widgets.createWidget(LtWidget.class, R.layout.lt_widget_1x1);
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, one);
        ActivityController<LtWidgetConfig> setup = Robolectric.buildActivity(LtWidgetConfig.class, configure).setup();
        shadowOf(Looper.getMainLooper()).idle();
        LtWidgetConfig config = setup.get();
        // The setup screen lists all four buttons. Tapping the third one stores slot 2 for the
        // widget, returns RESULT_OK with the widget id, and the cell then shows "Safe".
        assertEquals(4, config.deviceList.getChildCount());
        config.deviceList.getChildAt(2).performClick();
        assertEquals(2, prefs.getInt("w" + one, -1));
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(one, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("Safe", label(one, 0));
        setup.pause().stop().destroy();
    }
}
