/*
 * Exercises the car bridge LtCar against the test engine and the CarButtonsActivity editor.
 * EngineLog records each engine call as a line of its name and hex arguments, so every test takes
 * a mark and then asserts on what was logged after it. Saved buttons are shared state across
 * tests, so each test first saves the rows it needs. The UI tests click views in Robolectric and
 * drain the main looper before reading the result. Reflection reaches one private timestamp so the
 * recency window for status queries can be tested without waiting.
 */
package shi3a.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.shell.EngineLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CarButtonsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private long mark;

    @Before
    public void engine() throws Exception {
        // Before every test the engine gets a single dash as its button list, after which
        // LtCar.buttons returns the four defaults. The mark is taken afterwards so this reset is
        // not counted as a call made by the test.
        LtCar.carSetButtons("-".getBytes(StandardCharsets.UTF_8));
        mark = EngineLog.mark();
    }

    /**
     * Shared with WidgetsTest; the action string is stored in the button's channel field.
     */
    static CarButton button(String name, String device, String action, String type) {
        CarButton b = new CarButton(name, type);
        b.deviceId = device;
        b.channel = action;
        return b;
    }

    /**
     * Click handlers and saves post work to the main looper, so assertions must wait until it has
     * run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBridgeHoldsTheEngineAndReadsTheHome() throws Exception {
        // Two acquires and three releases log carActive only twice, once true and once false, so
        // only the first hold and the last release reach the engine. The surplus release logs
        // nothing.
        LtCar.acquire(app);
        LtCar.acquire(app);
        LtCar.release(app);
        LtCar.release(app);
        LtCar.release(app);
        assertEquals(Arrays.asList("carActive", "carActive"),
                EngineLog.names(mark).stream().filter(n -> n.equals("carActive")).collect(java.util.stream.Collectors.toList()));
        assertTrue(EngineLog.since(mark).containsAll(Arrays.asList("carActive true", "carActive false")));

        // The home and its devices come from the test engine: home 4097, version 2.1, named Flat,
        // enabled and connected.
        CarState state = LtCar.state();
        assertEquals(4097, state.homeId);
        assertEquals("2.1", state.version);
        assertEquals("Flat", state.homeName);
        assertTrue(state.enabled);
        assertTrue(state.isConnected());
        Map<String, CarDevice> devices = LtCar.devices();
        // Key order is asserted, so devices keep the engine's order rather than being sorted.
        assertEquals(Arrays.asList("g1", "l1", "s1", "p1", "c1", "t1", "x1"), new ArrayList<>(devices.keySet()));
        assertEquals("Front gate", devices.get("g1").label);
        assertTrue(devices.get("p1").protectedState);
        assertTrue(devices.get("c1").alert);
        assertEquals(Arrays.asList("g1", "s1", "l1", "t1"), LtCar.favorites());
    }

    @Test
    public void buttonsAreTheFourDefaultsUntilSavedThenTheSavedRows() {
        List<CarButton> defaults = LtCar.buttons(app);
        assertEquals(4, defaults.size());
        assertEquals("gate", defaults.get(2).type);
        // The name " Gate\tA " is saved as "Gate A", so whitespace is trimmed and inner runs
        // collapse to one space. An empty type is kept as empty and is not replaced by a default.
        assertTrue(LtCar.saveButtons(Arrays.asList(button(" Gate\tA ", "g1", "open", "gate"), button("Lamp", "l1", "", ""))));
        List<CarButton> saved = LtCar.buttons(app);
        assertEquals(2, saved.size());
        assertEquals("Gate A", saved.get(0).name);
        assertEquals("open", saved.get(0).channel);
        assertEquals("", saved.get(1).type);
    }

    @Test
    public void sendChecksAddressProtectionAndCommandBeforeTheEngine() throws Exception {
        Map<String, CarDevice> devices = LtCar.devices();
        // Checks run in a fixed order. An empty address gives NOT_SET even on a protected device,
        // and protection is checked before the command, so "hex:zz" is never parsed here.
        assertEquals(LtCar.NOT_SET, LtCar.send(devices.get("p1"), "", "hex:zz"));
        assertEquals(LtCar.PROTECTED, LtCar.send(devices.get("p1"), "p1", "hex:zz"));
        // An unknown word and "hex:" with no digits both give BAD_COMMAND, and none of these
        // rejections logs carSend.
        assertEquals(LtCar.BAD_COMMAND, LtCar.send(devices.get("l1"), "l1", "blink"));
        assertEquals(LtCar.BAD_COMMAND, LtCar.send(devices.get("l1"), "l1", "hex:"));
        assertTrue(EngineLog.names(mark).isEmpty() || !EngineLog.names(mark).contains("carSend"));
        // With a null device and an unknown address the result is NO_DEVICE.
        assertEquals(LtCar.NO_DEVICE, LtCar.send(null, "zz9", "on"));
        // "on" is sent as the single status byte 1, which the engine reports back for l1.
        // "hex:0x0A-ff" becomes the two bytes 0A FF.
        assertEquals(LtCar.SENT, LtCar.send(devices.get("l1"), "l1", "on"));
        assertArrayEquals(new byte[]{1}, LtCar.statuses(Arrays.asList("l1")).get("l1"));
        assertEquals(LtCar.SENT, LtCar.send(devices.get("l1"), "l1", "hex:0x0A-ff"));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, LtCar.statuses(Arrays.asList("l1")).get("l1"));
    }

    @Test
    public void commandsAndHexAreParsed() {
        // Both toggle and null map to -1, which is the byte ff. Open and on map to 1, off to 0 and
        // stop to 4, and an unknown word gives null.
        assertArrayEquals(new byte[]{-1}, LtCar.actionStatus("toggle"));
        assertArrayEquals(new byte[]{-1}, LtCar.actionStatus(null));
        assertArrayEquals(new byte[]{1}, LtCar.actionStatus("open"));
        assertArrayEquals(new byte[]{0}, LtCar.actionStatus("off"));
        assertArrayEquals(new byte[]{4}, LtCar.actionStatus("stop"));
        assertNull(LtCar.actionStatus("blink"));
        // Separators such as ':', '-' and spaces split the groups, and a "0x" prefix is allowed.
        // "a:bc" gives 0A BC, a non-hex digit makes the whole result null, and input with no
        // digits gives an empty array. hexOf writes lowercase with no separators.
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, LtCar.hex("a:bc"));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, LtCar.hex(" 0x0a ff "));
        assertNull(LtCar.hex("0x1g"));
        assertEquals(0, LtCar.hex(" - ").length);
        assertEquals("0aff", LtCar.hexOf(new byte[]{0x0A, (byte) 0xFF}));
    }

    @Test
    public void eachStatusQueryCarriesTheOthersRecentAddresses() throws Exception {
        // A car query also carries the addresses the widget asked for recently. After the widget
        // asks for g1 and l1, a car query for l1 and t1 sends "l1 t1 g1 ": its own addresses come
        // first, then the widget's addresses it lacks, each followed by a space. The result still
        // holds only the addresses that were asked for.
        LtCar.widgetStatuses(Arrays.asList("g1", "l1"));
        long at = EngineLog.mark();
        Map<String, byte[]> car = LtCar.statuses(Arrays.asList("l1", "t1"));
        assertEquals(Arrays.asList("l1", "t1"), new ArrayList<>(car.keySet()));
        assertEquals("carStatuses " + LtCar.hexOf("l1 t1 g1 ".getBytes()), EngineLog.since(at).get(0));

        // Setting the private widget timestamp more than a minute back makes the widget's
        // addresses too old to be added, so only "t1 " is sent. The widget's next query then
        // carries t1 from the car query just made.
        Field widgetAt = LtCar.class.getDeclaredField("s_nWidgetAt");
        widgetAt.setAccessible(true);
        widgetAt.setLong(null, System.currentTimeMillis() - 61_000);
        at = EngineLog.mark();
        LtCar.statuses(Arrays.asList("t1"));
        assertEquals("carStatuses " + LtCar.hexOf("t1 ".getBytes()), EngineLog.since(at).get(0));
        at = EngineLog.mark();
        LtCar.widgetStatuses(Arrays.asList("g1"));
        assertEquals("carStatuses " + LtCar.hexOf("g1 t1 ".getBytes()), EngineLog.since(at).get(0));
    }

    /**
     * The editor under test is kept in a field so closeEditor can tear it down even when an
     * assertion fails.
     */
    private ActivityController<CarButtonsActivity> editor;

    @After
    public void closeEditor() {
        if (editor != null)
            editor.pause().stop().destroy();
    }

    private CarButtonsActivity openEditor() {
        editor = Robolectric.buildActivity(CarButtonsActivity.class).setup();
        idle();
        return editor.get();
    }

    private AlertDialog openRow(CarButtonsActivity a, int index) {
        a.buttonList.getChildAt(index).performClick();
        // Clicking a row opens its edit dialog, which is then the latest dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Walks depth-first in child order and includes nested groups, so an index taken from this
     * list depends on the layout's order.
     */
    private static <T extends View> List<T> views(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v))
                found.add(type.cast(v));
            if (v instanceof ViewGroup)
                found.addAll(views((ViewGroup) v, type));
        }
        return found;
    }

    private static String rowText(CarButtonsActivity a, int index) {
        List<TextView> texts = views((ViewGroup) a.buttonList.getChildAt(index), TextView.class);
        // Reads the first two texts of a row, its title and its subtitle.
        return texts.get(0).getText() + " / " + texts.get(1).getText();
    }

    @Test
    public void theEditorShowsTheHomeAndItsButtons() {
        // A button with an empty name shows the device label as its title. Its subtitle joins the
        // label, "1:1" and the action with " · ". The status line is hidden while connected.
        LtCar.saveButtons(Arrays.asList(button("", "g1", "open", "gate"), button("Night", "s1", "", "star")));
        CarButtonsActivity a = openEditor();
        assertEquals("Car buttons: Flat", a.titleView.getText().toString());
        assertEquals(View.GONE, a.statusView.getVisibility());
        assertEquals(2, a.buttonList.getChildCount());
        assertEquals("Front gate / Front gate · 1:1 · Open", rowText(a, 0));
        assertEquals("Night / Good night", rowText(a, 1));
        assertTrue(a.addButton.isEnabled());
    }

    @Test
    public void addingPicksATargetAndSavesToTheEngineAndTheWidgets() throws Exception {
        LtCar.saveButtons(new ArrayList<>());
        CarButtonsActivity a = openEditor();
        a.addButton.performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The target field is found by its text "None", which it shows while no device is chosen.
        List<Button> fields = views((ViewGroup) edit.findViewById(android.R.id.custom).getRootView(), Button.class);
        Button target = fields.stream().filter(b -> b.getText().toString().equals("None")).findFirst().get();
        target.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = views((ViewGroup) picker.getWindow().getDecorView(), ListView.class).get(0);
        EditText search = views((ViewGroup) picker.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("None", list.getAdapter().getItem(0));
        // The picker lists "None" first, and a script shows as its label followed by " · Script".
        assertEquals("Good night · Script", list.getAdapter().getItem(1));
        // Typing "gate" leaves two entries, and entry 1 is the front gate.
        search.setText("gate");
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("Front gate · 1:1", target.getText().toString());
        // Saving with an empty name takes the device label, and the gate gets "open" as its
        // action. The rows are also written to the widgets' preferences as one tab-separated line
        // per button under "buttons".
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<CarButton> saved = LtCar.buttons(a);
        assertEquals(1, saved.size());
        assertEquals("Front gate", saved.get(0).name);
        assertEquals("g1", saved.get(0).deviceId);
        assertEquals("open", saved.get(0).channel);
        assertEquals("Front gate\tg1\topen\tleave\tg-\n",
                a.getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).getString("buttons", null));
        assertEquals(1, a.buttonList.getChildCount());
    }

    @Test
    public void aBadHexIsRefusedAndNothingIsSaved() throws Exception {
        LtCar.saveButtons(Arrays.asList(button("Lamp", "l1", "on", "lamp")));
        CarButtonsActivity a = openEditor();
        AlertDialog edit = openRow(a, 0);
        ViewGroup panel = (ViewGroup) edit.getWindow().getDecorView();
        Spinner action = views(panel, Spinner.class).get(0);
        // Picks the last entry of the action spinner and types "0xzz" into the second text field.
        action.setSelection(action.getCount() - 1);
        views(panel, EditText.class).get(1).setText("0xzz");
        long at = EngineLog.mark();
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The bad command is reported in a toast that starts with the button's name. carSetButtons
        // is never called and the saved channel stays "on".
        assertEquals("Lamp: unusable command", ShadowToast.getTextOfLatestToast());
        assertFalse(EngineLog.names(at).contains("carSetButtons"));
        assertEquals("on", LtCar.buttons(a).get(0).channel);
    }

    @Test
    public void deleteAndMoveUpReachTheEngine() throws Exception {
        LtCar.saveButtons(Arrays.asList(button("A", "l1", "on", "lamp"), button("B", "g1", "open", "gate"), button("C", "s1", "", "star")));
        CarButtonsActivity a = openEditor();
        AlertDialog edit = openRow(a, 2);
        Button up = views((ViewGroup) edit.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> b.getText().toString().equals("Move up")).findFirst().get();
        // Move up saves at once with no confirmation, so the third row becomes the second.
        up.performClick();
        assertEquals(Arrays.asList("A", "C", "B"), names(LtCar.buttons(a)));
        // The neutral button of the edit dialog deletes the row, which reaches the engine and the
        // list.
        openRow(a, 0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(Arrays.asList("C", "B"), names(LtCar.buttons(a)));
        assertEquals(2, a.buttonList.getChildCount());
        // The first row's dialog offers no Move up button.
        assertNull(views((ViewGroup) openRow(a, 0).getWindow().getDecorView(), Button.class).stream()
                .filter(b -> b.getText().toString().equals("Move up")).findFirst().orElse(null));
    }

    private static List<String> names(List<CarButton> buttons) {
        List<String> names = new ArrayList<>();
        for (CarButton b : buttons)
            names.add(b.name);
        return names;
    }

    @Test
    public void atMostSixButtonsCanBeAdded() {
        List<CarButton> six = new ArrayList<>();
        for (int i = 0; i < 6; i++)
            six.add(button("B" + i, "l1", "on", "lamp"));
        LtCar.saveButtons(six);
        CarButtonsActivity a = openEditor();
        // With six buttons saved, the add button is disabled.
        assertFalse(a.addButton.isEnabled());
        Dialog before = ShadowDialog.getLatestDialog();
        // Calling the listener directly still opens no dialog, so the limit is also enforced in
        // the listener and not only by disabling the button.
        new ConfigClickListener(a, 2).onClick(a.addButton);
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void theProcessStartSetsUpTheWidgetThreadAndTheCarShortcut() throws Exception {
        // Starting CarInit as a content provider keeps the application and starts a worker thread
        // named "lt-widget-states".
        Robolectric.setupContentProvider(CarInit.class);
        assertNotNull(CarInit.application);
        assertEquals("lt-widget-states", CarInit.workerHandler.getLooper().getThread().getName());
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        ShortcutInfo shortcut = null;
        // The shortcut is published asynchronously, so the test polls for it up to 100 times at 20
        // ms intervals.
        for (int i = 0; i < 100 && shortcut == null; i++) {
            for (ShortcutInfo s : shortcuts.getDynamicShortcuts())
                if (s.getId().equals("android-auto"))
                    shortcut = s;
            Thread.sleep(20);
        }
        // The "android-auto" dynamic shortcut opens the car buttons editor.
        assertEquals(CarButtonsActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        assertEquals("Car buttons for Android Auto", shortcut.getLongLabel().toString());
    }
}
