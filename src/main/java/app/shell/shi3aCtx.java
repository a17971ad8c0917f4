/*
 * Holds one process-wide Context for native code and offers helpers built on it: permission
 * checks, resource and bitmap loading, launcher detection, URL opening and device details. Loading
 * the class loads the native library "shi3a". retainCtx and releaseCtx count references under
 * g_Sync. The first retain stores the context, fills the static environment strings and calls
 * onCreateJ. Each rise of the count to 1 passes the app name to onRetainedJ, and a fall to 0 calls
 * onReleasedJ and drops the context. The helpers read g_pCtx without a null check, so they need a
 * retained context.
 */
package app.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@Keep
public class shi3aCtx {
    public static final String TAG = "shi3a";
    /**
     * Changed only inside synchronized (g_Sync) blocks.
     */
    private static int g_nRefs;
    private static Object g_Sync = new Object();
    public static Context g_pCtx;
    public static int g_nWatch;
    public static String PACKAGE_NAME, s_AppName, cpuABI, supportedABIS, dcimPath, docDir;
    /**
     * One slot per idx, set to 1 once granted; idx also serves as the permission request code.
     */
    public static int permissions[] = {0, 0, 0};
    public static int glVersion = 2;

    static {
        System.loadLibrary("shi3a");
    }

    public static void beep() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            RingtoneManager.getRingtone(g_pCtx, notification).play();
        } catch (Throwable e) {
            Log.e(TAG, "beep " + e);
        }
    }

    /**
     * A cached grant returns at once. Otherwise the system state is checked and cached when
     * granted; when denied, the permission is requested through the activity, if one is alive, and
     * false is returned immediately, without waiting for the result. idx must be 0 to 2.
     */
    public static boolean checkPermission(int idx, String perm) {
        if (permissions[idx] > 0) return true;

        int permissionState = g_pCtx.checkSelfPermission(perm);
        Log.i(TAG, "ContextCompat.checkSelfPermission for " + perm + ": " + ((permissionState == PackageManager.PERMISSION_GRANTED ? "granted" : "denied")));
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            permissions[idx] = 1;
            return true;
        }
        shi3a activity = shi3a.m_pShi3a;
        if (activity != null) {
            activity.requestPermissions(new String[] { perm }, idx);
        }
        return false;
    }
    public static native void shLog(int tag, String st);
    /**
     * Copies a raw resource into the app's private files under rsPath in 8 KB chunks, replacing
     * any existing file; try-with-resources closes both streams, and errors are only logged.
     */
    public static void copyRes(int rsid, String rsPath) {
        InputStream in = g_pCtx.getResources().openRawResource(rsid);
        try (in; FileOutputStream out = g_pCtx.openFileOutput(rsPath, Context.MODE_PRIVATE)) {
            byte[] bb = new byte[8192];
            while (true) {
                int nb = in.read(bb, 0, 8192);
                if (nb == -1) break;
                out.write(bb, 0, nb);
            }
        } catch (Throwable e) {
            Log.e(TAG, "copyRes " + e);
        }
    }
    public static String getDevSerial() {
        String android_id = Settings.Secure.getString(g_pCtx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }
    public static void onMediaFile(String path) {
        MediaScannerConnection.scanFile(g_pCtx, new String[]{path}, null, null);
    }
    public static void openUrlInExternalBrowser(String url) {
        String nurl = url;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            nurl = "http://" + url;
        Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse(nurl));
        g_pCtx.startActivity(call);
    }
    public static String getLocalHostName() {
        return Build.MODEL;
    }
    /**
     * Raw offset in milliseconds; daylight saving is not included.
     */
    public static int getLocalTimeOffset() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getRawOffset();
    }
    /**
     * With resID the name is a drawable resource name, otherwise a file path; null is returned
     * when the resource is missing or cannot be decoded.
     */
    public static int[] loadBitmap(String name, boolean resID) {
        Bitmap bm = null;
        if (resID) {
            Resources res = g_pCtx.getResources();
            int idr = res.getIdentifier(name, "drawable", PACKAGE_NAME);
            if (idr == 0) return null;
            bm = BitmapFactory.decodeResource(res, idr);
        } else {
            bm = BitmapFactory.decodeFile(name);
        }
        if (bm == null) return null;
        int w = bm.getWidth();
        int h = bm.getHeight();
        // width and height first, then the pixels
        int pp[] = new int[2 + w * h];
        pp[0] = w;
        pp[1] = h;
        bm.getPixels(pp, 2, w, 0, 0, w, h);
        bm.recycle();
        return pp;
    }
    /**
     * type 1 looks up a drawable, any other value a raw resource; null when no resource has that
     * name.
     */
    public static byte[] loadRawResource(String name, int type) throws IOException {
        Resources resources = g_pCtx.getResources();
        int id = resources.getIdentifier(name, (type == 1) ? "drawable" : "raw", PACKAGE_NAME);
        if (id == 0) return null;
        long assetLength = -1;
        // openRawResourceFd fails for resources it cannot map, for example compressed ones; the
        // exception is swallowed and assetLength stays -1.
        try {
            AssetFileDescriptor fd = resources.openRawResourceFd(id);
            if (fd != null) {
                long length = fd.getLength();
                fd.close();
                assetLength = length;
            }
        } catch (Throwable e) {
        }
        // The upper bound keeps the length within int range for the array size.
        if (assetLength >= 0 && assetLength < 0x7fffffff) {
            int asset_len = (int) assetLength;
            byte[] buffer = new byte[asset_len];
            InputStream input = resources.openRawResource(id);
            int nRead, bytesRead = 0;
            while (bytesRead < asset_len) {
                nRead = input.read(buffer, bytesRead, asset_len - bytesRead);
                if (nRead <= 0)
                    break;
                bytesRead += nRead;
            }
            input.close();
            // A short read drops the buffer and falls through to the streaming path below.
            if (bytesRead == asset_len)
                return buffer;
        }
        // length unknown or short read: read the whole stream
        InputStream input = resources.openRawResource(id);
        if (input == null) return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] bb = new byte[4096];
        while (true) {
            int nb = input.read(bb, 0, 4096);
            if (nb == -1) break;
            output.write(bb, 0, nb);    // write
        }
        input.close();
        output.close();
        return output.toByteArray();
    }
    /**
     * Checks twice: first the preferred activities for the HOME filter, then which activity the
     * HOME intent resolves to; if either belongs to this package, the result is true. Failures in
     * the second check yield false.
     */
    public static boolean isMyLauncherDefault() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        final String myPackageName = g_pCtx.getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = (PackageManager) g_pCtx.getPackageManager();
        packageManager.getPreferredActivities(filters, activities, null);
        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            ResolveInfo res = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (res != null) {
                ActivityInfo activityInfo = res.activityInfo;
                if (activityInfo != null && myPackageName.equals(activityInfo.packageName)) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }
    public static native void onReleasedJ(long handle);
    public static native void onRetainedJ(long handle, String AppName);
    public static native void onCreateJ(int w, boolean lt, int af);
    /**
     * The handle reaches native code only when the count reaches 0; each call must pair with an
     * earlier retainCtx.
     */
    public static void releaseCtx(long handle, Context ctx) {
        synchronized (g_Sync) {
            g_nRefs--;
            Log.i(TAG, "releaseCtx refs:" + g_nRefs + " ctx:" + ctx);
            if (g_nRefs == 0) {
                onReleasedJ(handle);
                g_pCtx = null;
            }
        }
    }

    /**
     * Only the first context passed while none is held is stored; later calls only raise the
     * count.
     */
    public static void retainCtx(long handle, Context ctx) {
        synchronized (g_Sync) {
            if (g_pCtx == null) {
                g_pCtx = ctx;
                PACKAGE_NAME = g_pCtx.getPackageName();
                Log.i(TAG, "app inited " + PACKAGE_NAME + " SDK:" + Build.VERSION.SDK_INT + " FLAVOR:lt");

                // g_nWatch stays 0 when shi3am is present; otherwise 2 for a round screen, 1 else
                try {
                    // The throw never runs; it lets the try block catch the checked
                    // ClassNotFoundException.
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    g_nWatch = 0;
                    int marker = shi3am.DEFAULT_VALUE;
                } catch (ClassNotFoundException e) {
                    g_nWatch = g_pCtx.getResources().getConfiguration().isScreenRound() ? 2 : 1;
                }
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                file.mkdirs();
                dcimPath = file.getAbsolutePath();
                cpuABI = Build.CPU_ABI;
                supportedABIS = TextUtils.join(",", Build.SUPPORTED_ABIS);
                docDir = g_pCtx.getFilesDir().getAbsolutePath();
                Resources res = g_pCtx.getResources();
                int nRh = res.getIdentifier("lt", "string", PACKAGE_NAME);
                // lt is true only when a string resource "lt" exists and equals "yes".
                boolean lt = (nRh != 0) && res.getString(nRh).equals("yes");
                // SDK_INT goes in as both the first and the third argument.
                onCreateJ(Build.VERSION.SDK_INT, lt, Build.VERSION.SDK_INT);
                shLog(48, "onCreate() completed");

            }
            g_nRefs++;
            Log.i(TAG, "retainCtx refs:" + g_nRefs + " ctx:" + ctx + " g_pCtx:" + g_pCtx);
            if (g_nRefs == 1) {
                ApplicationInfo app = g_pCtx.getApplicationInfo();
                int app_nameId = app.labelRes;
                // Uses the label string resource, or the non-localized label when labelRes is 0.
                String app_name = (app_nameId == 0) ? app.nonLocalizedLabel.toString() : g_pCtx.getString(app_nameId);
                s_AppName = app_name;
                onRetainedJ(handle, app_name);
            }
        }
    }
}
