/*
 * Exercises the app shell's Android-facing services under Robolectric, one piece per test. The
 * pieces are notifications posted through a reflective call to a private method, network interface
 * and connectivity reports, the embedded web view, the backup agent and the card emulation
 * service. Each test checks what reaches the platform, through Robolectric shadows, or what
 * appears in the recorded calls returned by calls(). The shared activity and calls() come from
 * AppTest. Tests that expect a notification must grant POST_NOTIFICATIONS first.
 */
package app.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;

import com.elnenor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

public class ServicesTest extends AppTest {
    /**
     * Calls the private static notifications.notify by reflection, which is why setAccessible is
     * needed. The second argument is fixed at 5 and the last at "door", and the first test reads
     * them back as the "tid" and "extra" bundle entries.
     */
    private static void notify(int id, int channel, String image) throws Exception {
        Method notify = notifications.class.getDeclaredMethod("notify", int.class, int.class, int.class,
                String.class, String.class, String.class, String.class);
        notify.setAccessible(true);
        notify.invoke(null, id, 5, channel, "Front door", "Someone rang", image, "door");
    }

    @Test
    public void notificationsArePostedOnTheirChannelAndOpenTheApp() throws Exception {
        // Robolectric withholds POST_NOTIFICATIONS until it is granted. The third test leaves it
        // out to check that nothing is posted then.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        File image = new File(activity.getCacheDir(), "img-red.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a real 200×100 PNG to disk so the large icon can be decoded from the given
            // path.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        notify(3, 1, image.getPath());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(3);
        assertEquals("Intercom", posted.getChannelId());
        assertEquals(R.drawable.red, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
        // getSavedIntent recovers the Intent inside the content PendingIntent, showing that a tap
        // opens shi3am with its extras bundled under "NotificationsExtra".
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(shi3am.class.getName(), open.getComponent().getClassName());
        Bundle extra = open.getBundleExtra("NotificationsExtra");
        assertEquals(5, extra.getInt("tid"));
        assertEquals("door", extra.getString("extra"));
        // removeMessage cancels by the same id that was used to post.
        notifications.removeMessage(3);
        assertNull(shadowOf(manager).getNotification(3));
    }

    @Test
    public void theChannelIndexChoosesChannelAndSoundAndTheIconFallsBack() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        String[] keys = {"Message", "Intercom", "Warning", "Alert"};
        int[] sounds = {R.raw.message, R.raw.ring, R.raw.warning, R.raw.alert};
        // Index 4 is one past the four channel keys, and Math.min clamps the expectation. So
        // notify(14, 4, ...) must land on "Alert" with R.raw.alert, the same as index 3.
        for (int channel = 0; channel < 5; channel++) {
            notify(10 + channel, channel, "");
            Notification posted = shadowOf(manager).getNotification(10 + channel);
            int expected = Math.min(channel, 3);
            assertEquals(keys[expected], posted.getChannelId());
            NotificationChannel ch = manager.getNotificationChannel(keys[expected]);
            // The channel's sound is a resource URI whose last path segment is the raw resource
            // id.
            assertTrue(ch.getSound().toString().endsWith("/" + sounds[expected]));
            assertEquals(R.drawable.red, posted.getSmallIcon().getResId());
        }
        // The loop passed an empty path and checked only the small icon. A path to a missing file
        // must still post, just with no large icon.
        notify(20, 0, "/no/such.png");
        assertNull(shadowOf(manager).getNotification(20).getLargeIcon());
    }

    @Test
    public void nothingIsPostedWithoutThePermission() throws Exception {
        notify(20, 0, "");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(20));
    }

    @Test
    public void networkInterfacesStatesAndChangesReachTheEngine() throws Exception {
        // The 99 passed here must appear as the first argument of each onInterface call. The
        // number of those calls must equal the count of interfaces that are up, not loopback, not
        // point-to-point and have at least one address.
        net.enumInterfaces(99);
        int usable = 0;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            if (!ni.isLoopback() && ni.isUp() && !ni.isPointToPoint() && ni.getInetAddresses().hasMoreElements())
                usable++;
        assertEquals(usable, calls().stream().filter(c -> c.startsWith("onInterface 99 ")).count());
        // Starting the receiver returns the same value as getNwState(). The connectivity
        // broadcast, sent before the receiver is stopped, must produce an onNetworkIsChanged call
        // carrying that state.
        assertEquals(net.getNwState(), net.startWifiReceiver(true));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        net.startWifiReceiver(false);
        assertTrue(calls().contains("onNetworkIsChanged " + net.getNwState()));
        // getMacAddress yields null in this test environment.
        assertNull(net.getMacAddress());
    }

    @Test
    public void networkStatesMapToTheirBits() {
        // Each pair is a connectivity type and the bit it must map to: Wi-Fi 1, mobile 2, Ethernet
        // 4, VPN 16, and Bluetooth 0.
        int[][] cases = {{ConnectivityManager.TYPE_WIFI, 1}, {ConnectivityManager.TYPE_MOBILE, 2},
                {ConnectivityManager.TYPE_ETHERNET, 4}, {ConnectivityManager.TYPE_VPN, 16}, {ConnectivityManager.TYPE_BLUETOOTH, 0}};
        for (int[] c : cases) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, NetworkInfo.State.CONNECTED);
            assertEquals(c[1], net.getNwState(info));
        }
        // A disconnected network maps to 0 even though its type is Wi-Fi.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        assertEquals(0, net.getNwState(down));
    }

    @Test
    public void theWebViewLoadsPagesAndTalksToTheEngine() throws Exception {
        WebViewShi web = new WebViewShi(1);
        ShadowWebView shadow = shadowOf(web);
        web.go("/data/page.html");
        assertEquals("file:///data/page.html", shadow.getLastLoadedUrl());
        // While a local page is shown, a link to another site is taken out of the view.
        // shouldOverrideUrlLoading returns true and starts an activity whose data is that URI.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://other.org/"));
        assertEquals(Uri.parse("https://other.org/"), shadowOf(activity).getNextStartedActivity().getData());
        web.go("https://example.com");
        assertEquals("https://example.com", shadow.getLastLoadedUrl());
        // Once a web page is loaded, a link on the same host stays in the view.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/next"));
        // Pages loaded from file URLs may not reach other files or other origins, and mixed
        // content runs in compatibility mode.
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs() || web.getSettings().getAllowFileAccessFromFileURLs());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        // setRect's first argument becomes the left margin and its fourth the height, applied
        // through margin layout params.
        web.setRect(1, 2, 30, 40);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertEquals(1, params.leftMargin);
        assertEquals(40, params.height);
        // callJS evaluates its script in the page, and the view registers itself as the "external"
        // JavaScript interface.
        web.callJS("go()");
        assertEquals("go()", shadow.getLastEvaluatedJavascript());
        assertEquals(web, shadow.getJavascriptInterface("external"));
        // The recorded calls must be exactly these two, in this order. The static onEvents shows
        // up as onEventsOnUiThread, and a finished page load as OnDocumentIsCompleted.
        WebViewShi.onEvents();
        shadow.getWebViewClient().onPageFinished(web, "file:///data/page.html");
        assertEquals(java.util.Arrays.asList("onEventsOnUiThread", "OnDocumentIsCompleted"), calls());
        // A file chooser request is accepted (true) and answered by starting an activity for
        // result.
        assertTrue(shadow.getWebChromeClient().onShowFileChooser(web, value -> { }, null));
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        // destroy also detaches the view from its parent.
        web.destroy();
        assertNull(web.getParent());
    }

    @Test
    public void backupSavesSettingsAndServerKeysAndRestoresInsideFiles() throws Exception {
        File files = activity.getFilesDir();
        // home1 holds both server files, while home2 holds only a certificate. Only home1's pair
        // is expected in either backup.
        File server = new File(files, "home1");
        server.mkdirs();
        Files.write(new File(server, "server.crt").toPath(), "crt".getBytes());
        Files.write(new File(server, "server.key").toPath(), "key".getBytes());
        new File(files, "home2").mkdirs();
        Files.write(new File(files, "home2/server.crt").toPath(), "lonely".getBytes());
        // BackupAgentController creates the agent with the application context attached.
        shi3BackupAgent agent = BackupAgentController.of(new shi3BackupAgent()).create().get();
        android.app.backup.BackupDataOutput out = BackupDataOutputFactory.newInstance();
        // One state descriptor is reused across both backups and the restore.
        ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(files, "state"), ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        agent.onBackup(null, out, state);
        assertEquals(2, shadowOf(out).getEntities().size()); // no settings written yet: the keys alone
        Files.write(new File(files, "settings.xml").toPath(), "<s/>".getBytes());
        out = BackupDataOutputFactory.newInstance();
        agent.onBackup(null, out, state);
        // Keys are paths relative to the files directory: settings.xml first, then the home's
        // certificate, then its key. home2 is left out.
        List<BackupDataEntity> saved = shadowOf(out).getEntities();
        assertEquals(java.util.Arrays.asList("settings.xml", "home1/server.crt", "home1/server.key"),
                saved.stream().map(BackupDataEntity::key).collect(java.util.stream.Collectors.toList()));

        // After deleting the key, restoring entity 2 must write it back with its saved bytes.
        new File(server, "server.key").delete();
        // The second entity's key climbs out of the files directory with "..". The check below
        // requires that nothing be written to the parent directory.
        agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(saved.get(2))
                .addEntity(BackupDataEntity.create("../outside.txt", "x")).build(), 176, state);
        assertArrayEquals("key".getBytes(), Files.readAllBytes(new File(server, "server.key").toPath()));
        assertFalse(new File(files.getParentFile(), "outside.txt").exists());
    }

    @Test
    public void eachApduIsAnsweredByTheEngine() throws Exception {
        // setupService creates the service through Robolectric's lifecycle, so getFilesDir works
        // inside it.
        LtHostApduService service = Robolectric.setupService(LtHostApduService.class);
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x08, (byte) 0xF0, 0x45, 0x4C, 0x4E, 0x45, 0x4E, 0x4F, 0x52};
        // The 13-byte command is answered with 0x90 0x00. The engine receives the command as
        // lowercase hex, then its length 13, the path of NFC-readers.json under the files
        // directory and the device model.
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, service.processCommandApdu(select, null));
        assertEquals("processNfc 00a4040008f0454c4e454e4f52 13 " + service.getFilesDir().getAbsolutePath()
                + "/NFC-readers.json " + android.os.Build.MODEL, calls().get(0));
        // Changing the command's last byte gives a different status. A 2-byte command gets another
        // status, and so does one with a different second byte.
        select[12] = 0x53;
        assertArrayEquals(new byte[]{0x6A, (byte) 0x82}, service.processCommandApdu(select, null));
        assertArrayEquals(new byte[]{0x67, 0x00}, service.processCommandApdu(new byte[]{0x00, (byte) 0xA4}, null));
        assertArrayEquals(new byte[]{0x6D, 0x00}, service.processCommandApdu(new byte[]{0x00, (byte) 0xB0, 0x00, 0x00}, null));
    }
}
