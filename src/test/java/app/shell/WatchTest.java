/*
 * Drives Watch against a fake WearableHost bound in place of the Wearable service. The host opens
 * a channel, the test writes bytes on the watch's end, and it reads the engine calls logged in
 * EngineLog since a mark. open() waits until Watch's static fields hold an output stream, a read
 * thread and that channel. The @After hook closes through Watch so those fields don't carry into
 * the next test. Work runs on other threads and on the main looper, so checks wait through await
 * instead of asserting at once.
 */
package app.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import app.channel.ChannelInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import wearable.WearableHost;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private final WearableHost host = new WearableHost();
    private final Application app = RuntimeEnvironment.getApplication();
    private ChannelInfo channel;
    private long mark;

    @Before
    public void watch() throws Exception {
        // Robolectric answers a bindService for this intent with the fake host as the bound
        // service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.wearable.BIND").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "Wearable"), host);
        // Engine calls logged before this mark are skipped by since and names.
        mark = EngineLog.mark();
    }

    @After
    public void close() {
        // Runs with a null channel after every test, including the one that never opens a channel.
        Watch.onChannelIsClosed(app, null);
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 10 ms each round, about three
     * seconds in all. It then fails if the condition still doesn't hold.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void open() throws Exception {
        channel = host.openChannel(app, "node1", "/shi3a");
        await(() -> Watch.mOS != null && Watch.mReadThread != null && channel.equals(Watch.mChannel));
    }

    private OutputStream watchWrites() {
        // true selects the end the watch writes to, and false the end it reads from. The
        // auto-close stream closes that descriptor when it is closed.
        return new ParcelFileDescriptor.AutoCloseOutputStream(host.watchEnd(channel.token, true));
    }

    private List<String> messages(int count) throws Exception {
        await(() -> {
            try {
                // Reading the log may throw while it is in use, which counts as not done yet.
                return EngineLog.names(mark).stream().filter(n -> n.equals("onMessage")).count() >= count;
            } catch (Exception e) {
                return false;
            }
        });
        List<String> lines = EngineLog.since(mark);
        // Only onMessage lines are kept, each carrying its packet in hex.
        lines.removeIf(l -> !l.startsWith("onMessage "));
        return lines;
    }

    @Test
    public void anOpenedChannelHandsPacketsToTheEngine() throws Exception {
        open();
        assertTrue(EngineLog.since(mark).contains("onConnected true"));
        // The first two bytes are a little-endian length, and a packet spans that length plus four
        // bytes: 6 + 4 = 10 bytes here.
        watchWrites().write(new byte[]{6, 0, 0, 1, 2, 3, 4, 5, 6, 7});
        assertTrue(messages(1).get(0).startsWith("onMessage 06000001020304050607"));
    }

    @Test
    public void theEngineSendsToTheWatch() throws Exception {
        open();
        Watch.watchSend(new byte[]{9, 8, 7});
        InputStream watchReads = new ParcelFileDescriptor.AutoCloseInputStream(host.watchEnd(channel.token, false));
        byte[] got = new byte[3];
        assertEquals(3, watchReads.read(got));
        assertArrayEquals(new byte[]{9, 8, 7}, got);
    }

    @Test
    public void closingDisconnectsAsksTheCloseAndReleasesTheContext() throws Exception {
        open();
        assertTrue(shi3aCtx.g_pCtx != null);
        host.closeChannel(channel, 3, 0, 0);
        // The service's worker finishes the close after asking it: the context is released last.
        await(() -> host.closed.contains(channel.token) && shi3aCtx.g_pCtx == null);
        assertTrue(EngineLog.since(mark).contains("onConnected false"));
        assertNull(Watch.mOS);
        assertNull(shi3aCtx.g_pCtx);
    }

    @Test
    public void packetsAreSplitByTheirLengthAndMayOutgrowTheBuffer() throws Exception {
        open();
        // Builds a 5000 + 4 byte packet. The length 5000 is written little-endian as 0x88 0x13,
        // followed by two zero bytes and a marker 42 at index 4, so the logged hex starts
        // 881300002a.
        byte[] big = new byte[5000 + 4];
        big[0] = (byte) (5000 & 0xFF);
        big[1] = (byte) (5000 >> 8);
        big[4] = 42;
        OutputStream out = watchWrites();
        // Two packets arrive in one write, of 7 + 4 = 11 and 6 + 4 = 10 bytes, and must come out
        // as two separate messages.
        out.write(new byte[]{7, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 6, 0, 0, 2, 2, 2, 2, 2, 2, 2});
        out.write(big);
        List<String> got = messages(3);
        assertTrue(got.get(0).startsWith("onMessage 0700000101010101010101"));
        assertTrue(got.get(1).startsWith("onMessage 06000002020202020202"));
        assertTrue(got.get(2).startsWith("onMessage 881300002a"));
        // All 5004 bytes arrive as one message, at two hex digits per byte.
        assertTrue(got.get(2).length() >= "onMessage ".length() + 2 * 5004);
    }

    @Test
    public void aSecondOpenOfTheSameChannelIsIgnoredAndAnotherReplacesItKeepingTheContext() throws Exception {
        open();
        ChannelInfo first = channel;
        ParcelFileDescriptor firstEnd = host.watchEnd(first.token, true);
        // Opening the channel Watch already holds is ignored: the host still hands out the very
        // same watch-end descriptor.
        Watch.onChannelIsOpened(app, new ChannelInfo(first.token, "node1", "/shi3a"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(firstEnd == host.watchEnd(first.token, true));
        // A second channel closes the first but keeps the context, and onReleasedJ is never
        // logged.
        open();
        assertTrue(host.closed.contains(first.token));
        assertFalse(EngineLog.names(mark).contains("onReleasedJ"));
        assertTrue(shi3aCtx.g_pCtx != null);
    }

    @Test
    public void aStreamRequestForAChannelTheHostDoesNotHoldFails() throws Exception {
        // The host holds no channel "gone", so asking for its stream fails, the failure is logged
        // under tag "shi3a", and no output stream is set.
        Watch.onChannelIsOpened(app, new ChannelInfo("gone", "node1", "/shi3a"));
        await(() -> ShadowLog.getLogsForTag("shi3a").stream().anyMatch(l -> l.msg.startsWith("watch open input stream failure")));
        assertNull(Watch.mOS);
    }

    @Test
    public void channelInfoSurvivesAParcel() {
        ChannelInfo channel = new ChannelInfo("tok1", "node1", "/shi3a");
        Parcel parcel = Parcel.obtain();
        channel.writeToParcel(parcel, 0);
        // Rewinding lets CREATOR read back what was written; equality and both fields must survive
        // the trip.
        parcel.setDataPosition(0);
        ChannelInfo read = ChannelInfo.CREATOR.createFromParcel(parcel);
        assertEquals(channel, read);
        assertEquals("node1", read.nodeId);
        assertEquals("/shi3a", read.path);
    }
}
