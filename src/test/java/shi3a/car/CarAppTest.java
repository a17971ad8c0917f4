/*
 * Runs CarService under a fake CarHost and checks the templates it shows and the commands it
 * sends. Each test starts from the home file named by SHI3A_HOME, which is saved before the test
 * and written back after it. Each also starts from four saved buttons with the gate closed and the
 * lamp off. connect() starts a new host after taking an EngineLog mark, shown() advances the main
 * looper and returns the current template, and result() waits for the toast a command leaves.
 */
package shi3a.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.car.app.CarHost;
import androidx.car.app.model.GridItem;
import androidx.car.app.model.GridTemplate;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import app.shell.EngineLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarAppTest {
    /**
     * Read when the class loads; if the variable is unset, Paths.get throws and no test here can
     * run.
     */
    private static final Path HOME = Paths.get(System.getenv("SHI3A_HOME"));
    private String home;
    private CarHost car;
    private long mark;

    @Before
    public void buttons() throws Exception {
        // Kept as a string so disconnect() can write it back after tests that rewrite the file.
        home = new String(Files.readAllBytes(HOME));
        // The lamp's button has an empty label, which the grid shows as the device name "Hall
        // lamp".
        LtCar.saveButtons(Arrays.asList(CarButtonsTest.button("Gate", "g1", "open", "gate"), CarButtonsTest.button("", "l1", "toggle", "lamp"),
                CarButtonsTest.button("Boiler", "c1", "toggle", ""), CarButtonsTest.button("Pump", "x1", "on", "")));
        // Sets known statuses before each test: the gate closed and the lamp off.
        LtCar.send(null, "g1", "close");
        LtCar.send(null, "l1", "off");
    }

    @After
    public void disconnect() throws Exception {
        // Runs only if a test left a host connected; tests that disconnect themselves set car to
        // null.
        if (car != null)
            car.disconnect();
        Files.write(HOME, home.getBytes());
    }

    private Template connect(int limit) throws Exception {
        mark = EngineLog.mark();
        // limit is the host's item limit, and the grid shows the smaller of it and six.
        car = new CarHost(Robolectric.setupService(CarService.class), 2, limit);
        return shown();
    }

    private Template shown() {
        // A second of looper time lets posted and delayed work run before the template is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return car.template;
    }

    private static List<Object> items(Template grid) {
        return ((GridTemplate) grid).itemList.items;
    }

    private static GridItem item(Template grid, int i) {
        return (GridItem) items(grid).get(i);
    }

    /** Waits for the command sent off the main thread and for its result on the main thread. */
    private String result() throws Exception {
        // Clearing the toast first ensures the one returned comes from this command and not an
        // earlier one.
        car.toast = null;
        // Waits up to 200 rounds of 10 ms, and returns null if no toast arrives.
        for (int i = 0; i < 200 && car.toast == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return car.toast == null ? null : car.toast.toString();
    }

    @Test
    public void theHomeGridShowsTheButtonsAndATapSends() throws Exception {
        Template grid = connect(6);
        assertTrue(EngineLog.since(mark).contains("carActive true"));
        assertEquals("Flat", ((GridTemplate) grid).title.text);
        assertEquals("Favorites", ((GridTemplate) grid).actionStrip.getActions().get(0).title.text);
        // Four buttons give four tiles. Each tile's title is the label, or the device name when
        // the label is empty, and its text is the device status.
        assertEquals(4, items(grid).size());
        assertEquals("Gate", item(grid, 0).title.text);
        assertEquals("Closed", item(grid, 0).text.text);
        assertEquals("Hall lamp", item(grid, 1).title.text);
        assertEquals("Off", item(grid, 1).text.text);
        assertEquals("Protected", item(grid, 3).text.text);

        item(grid, 1).onClickDelegate.sendClick();
        assertEquals("✓ Hall lamp", result());
        // A command is sent as the device id in hex followed by an action value, and toggling the
        // lamp while it is off sends ff.
        assertTrue(EngineLog.since(mark).contains("carSend " + LtCar.hexOf("l1".getBytes()) + " ff"));
        // Re-reading the template shows the lamp's new status.
        assertEquals("On", item(shown(), 1).text.text);
        car.disconnect();
        car = null;
        assertTrue(EngineLog.since(mark).contains("carActive false"));
    }

    @Test
    public void aFlaggedDeviceAsksFirstAndAProtectedOneIsRefused() throws Exception {
        Template grid = connect(6);
        // Item 2 is Boiler, whose tap asks for confirmation instead of sending.
        item(grid, 2).onClickDelegate.sendClick();
        MessageTemplate confirm = (MessageTemplate) shown();
        assertEquals("Boiler: Toggle?", confirm.message.text);
        // Action 1 declines, going back to the grid with nothing sent. Action 0 then confirms and
        // sends.
        confirm.actions.get(1).onClickDelegate.sendClick();
        assertTrue(shown() instanceof GridTemplate);
        assertFalse(EngineLog.names(mark).contains("carSend"));

        item(car.template, 2).onClickDelegate.sendClick();
        ((MessageTemplate) shown()).actions.get(0).onClickDelegate.sendClick();
        assertEquals("✓ Boiler", result());
        assertTrue(shown() instanceof GridTemplate);

        // Pump's button is refused with a toast, and the grid stays.
        item(car.template, 3).onClickDelegate.sendClick();
        assertEquals("Pump is protected", result());
        assertTrue(car.template instanceof GridTemplate);
    }

    @Test
    public void theHostsLimitAndSixCapTheButtons() throws Exception {
        LtCar.saveButtons(Arrays.asList(CarButtonsTest.button("1", "l1", "on", ""), CarButtonsTest.button("2", "l1", "on", ""), CarButtonsTest.button("3", "l1", "on", ""),
                CarButtonsTest.button("4", "l1", "on", ""), CarButtonsTest.button("5", "l1", "on", ""), CarButtonsTest.button("6", "l1", "on", ""), CarButtonsTest.button("7", "l1", "on", "")));
        // With seven buttons, limit 12 yields six and limit 3 yields three, so the count is the
        // smallest of the limit, six and the number saved.
        assertEquals(6, items(connect(12)).size());
        car.disconnect();
        assertEquals(3, items(connect(3)).size());
    }

    @Test
    public void withoutUsableButtonsTheHomesDevicesAreTiles() throws Exception {
        // A button for an id the home doesn't have leaves no usable button, so the home's three
        // devices fill the grid instead.
        LtCar.saveButtons(Arrays.asList(CarButtonsTest.button("Gone", "zz", "on", "")));
        Template grid = connect(6);
        assertEquals(3, items(grid).size());
        assertEquals("Front gate", item(grid, 0).title.text);
        assertEquals("Script", item(grid, 1).text.text);
        item(grid, 0).onClickDelegate.sendClick();
        assertTrue(shown() instanceof PaneTemplate);
    }

    @Test
    public void aDisabledHomeShowsItsMessage() throws Exception {
        // Changing the home's tab-separated entry from 1 to 0 leaves no active home.
        Files.write(HOME, home.replace("Flat\t1", "Flat\t0").getBytes());
        Template grid = connect(6);
        assertEquals("No home is active", ((GridTemplate) grid).itemList.noItemsMessage.text);
        // Without an active home, the title falls back to the app's name.
        assertEquals("Elnenor", ((GridTemplate) grid).title.text);
    }

    @Test
    public void theGateOpensClosesAndStops() throws Exception {
        LtCar.saveButtons(Arrays.asList(CarButtonsTest.button("Gone", "zz", "on", "")));
        item(connect(6), 0).onClickDelegate.sendClick();
        PaneTemplate gate = (PaneTemplate) shown();
        assertEquals("Front gate", gate.title.text);
        Row row = gate.pane.getRows().get(0);
        assertEquals("Closed", row.texts.get(1).text);
        assertEquals("Open", gate.pane.getActions().get(0).title.text);
        assertEquals("Stop", gate.actionStrip.getActions().get(0).title.text);
        // Open sends its command, and the pane's status row follows.
        gate.pane.getActions().get(0).onClickDelegate.sendClick();
        assertEquals("✓ Front gate", result());
        assertEquals("Open", ((PaneTemplate) shown()).pane.getRows().get(0).texts.get(1).text);
        // The action strip taken from the first pane still works, and Stop goes out as 04.
        gate.actionStrip.getActions().get(0).onClickDelegate.sendClick();
        result();
        assertTrue(EngineLog.since(mark).contains("carSend " + LtCar.hexOf("g1".getBytes()) + " 04"));
    }

    @Test
    public void favoritesListEachByItsKind() throws Exception {
        ((GridTemplate) connect(6)).actionStrip.getActions().get(0).onClickDelegate.sendClick();
        ListTemplate favorites = (ListTemplate) shown();
        assertEquals("Favorites", favorites.title.text);
        List<Object> rows = favorites.itemList.items;
        assertEquals(4, rows.size());
        // Rows differ by kind. The first is browsable and opens a pane, the second runs "Good
        // night" on click, the lamp has a toggle, and the fourth shows text only.
        assertTrue(((Row) rows.get(0)).browsable);
        assertEquals("1:5 · 15", ((Row) rows.get(3)).texts.get(0).text);
        Row lamp = (Row) rows.get(2);
        assertFalse(lamp.toggle.checked);
        // Checking the toggle sends the lamp command, and the rebuilt list shows it checked.
        lamp.toggle.onCheckedChangeDelegate.sendCheckedChange(true);
        assertEquals("✓ Hall lamp", result());
        assertTrue(((Row) ((ListTemplate) shown()).itemList.items.get(2)).toggle.checked);
        ((Row) rows.get(1)).onClickDelegate.sendClick();
        assertEquals("✓ Good night", result());
        ((Row) rows.get(0)).onClickDelegate.sendClick();
        assertTrue(shown() instanceof PaneTemplate);
    }

    @Test
    public void theSignatureFollowsTheStatuses() throws Exception {
        connect(6);
        CarHomeScreen screen = (CarHomeScreen) car.screens.getTop();
        // The signature stays equal while no status changes and differs once the gate is opened.
        String before = screen.stateSignature();
        assertEquals(before, screen.stateSignature());
        LtCar.send(null, "g1", "open");
        assertFalse(before.equals(screen.stateSignature()));
    }
}
