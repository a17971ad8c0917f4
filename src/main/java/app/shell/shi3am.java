/*
 * Extends the base activity with image picking behind a storage-permission check, and records
 * runtime permission results in shi3aCtx.permissions. It also registers a battery receiver while
 * resumed and a call-state listener while alive, and forwards intent data and notification extras
 * to native code. During creation it reads a stored Firebase token and reports it. Image selection
 * runs selectImage, then requestStoragePermission, which stores the callback. That leads to either
 * a permission request or openFileExplorer, and onActivityResult hands one Uri or null to the
 * callback and clears it. Static helpers post window, paste-menu and vibration work to the current
 * instance's UI thread.
 */
package app.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.PopupWindow;

import com.google.firebase.iid.FirebaseInstanceId;

@androidx.annotation.Keep
public class shi3am extends shi3a {
  /**
   * Picks the image-read permission name by API level.
   */
  private static final String READ_MEDIA = (Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE");
  private static final int STORAGE_PERMISSION_CODE = 123;
  private static final int FILECHOOSER_RESULTCODE = 1;
  public static final int DEFAULT_VALUE = 0;
  /**
   * Holds a single pending picker callback; a new request replaces any earlier one.
   */
  private static ValueCallback<Uri[]> mUploadMessage;

  public static native void onSelectImage(String event, String szImagePath);
  public static native void onIntentData(String dataString);
  public static native void onNotificationsExtra(int tid, String extra);

  public static void startActivity() {
    Intent i = new Intent(shi3aCtx.g_pCtx, shi3am.class);
    // NEW_TASK is required when starting from a non-activity context; SINGLE_TOP sends the intent
    // to onNewIntent if the activity is already on top.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    shi3aCtx.g_pCtx.startActivity(i);
  }

    public static void askPermissions() {
        if(Build.VERSION.SDK_INT >= 33)
            shi3aCtx.checkPermission(2, "android.permission.POST_NOTIFICATIONS");
    }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The picker opens only when access is granted; a denial leaves the callback stored until the
    // next request replaces it.
    if(requestCode == STORAGE_PERMISSION_CODE) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        openFileExplorer();
    } else {
        if(grantResults.length == 0)
            return;
        // Other request codes index shi3aCtx.permissions, storing 1 for granted and -1 for denied,
        // so the code must fit the array.
        shi3aCtx.permissions[requestCode] = (grantResults[0] == PackageManager.PERMISSION_GRANTED ? 1 : -1);
        if(requestCode == 2 && shi3aCtx.permissions[requestCode] > 0)
            onNetworkIsChanged();
    }
  }

  public static void requestStoragePermission(ValueCallback<Uri[]> callback) {
    mUploadMessage = callback;
    // From API 33 the system photo picker needs no permission, so it opens directly; below that,
    // permission is requested first when missing.
    if(Build.VERSION.SDK_INT < 33 && shi3aCtx.g_pCtx.checkSelfPermission(READ_MEDIA) != PackageManager.PERMISSION_GRANTED) {
      m_pShi3a.shouldShowRequestPermissionRationale(READ_MEDIA);
      m_pShi3a.requestPermissions(new String[]{READ_MEDIA}, STORAGE_PERMISSION_CODE);
      return;
    }
    openFileExplorer();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registration here and unregistration in onPause keep the battery receiver active only while
    // resumed.
    registerReceiver(mBatInfoReceiver, new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
  }

  @Override
  public void onPause() {
    unregisterReceiver(mBatInfoReceiver);
    super.onPause();
  }

  private BroadcastReceiver mBatInfoReceiver = new ModeReceiver(1);
  private PhoneStateListener mPhoneStateListener = new PhoneStateWatcher();

  private static void openFileExplorer() {
    if(Build.VERSION.SDK_INT >= 33) {
      try {
        // If launching the photo picker throws, control falls through to the generic content
        // chooser.
        Intent intent = new Intent(new String("android.provider.action.PICK_IMAGES"));
        intent.setType("image/*");
        m_pShi3a.startActivityForResult(intent, FILECHOOSER_RESULTCODE);
        return;
      }
      catch (Throwable t) {android.util.Log.e("shi3a", "photo picker " + t);}
    }
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");
    m_pShi3a.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
  }

  public static void selectImage(String event) {
    ImageSelectCallback uploader = new ImageSelectCallback();
    uploader.callbackName = event;
    requestStoragePermission(uploader);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if(requestCode == FILECHOOSER_RESULTCODE) {
      if(mUploadMessage == null)
        return;
      // A cancelled result or missing data gives the callback null; either way it is called
      // exactly once and then cleared.
      Uri uri = (intent != null && resultCode == RESULT_OK ? intent.getData() : null);
      mUploadMessage.onReceiveValue(uri == null ? null : new Uri[]{uri});
      mUploadMessage = null;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    android.content.Intent intent = getIntent();
    // The launching intent is parsed the same way as later ones delivered to onNewIntent.
    if(intent != null) parseIntent(intent);

    int status = ShFirebaseInstanceIDService.status;
    FirebaseInstanceId firebase = FirebaseInstanceId.getInstance();
    instanceid.StoredToken instanceIdResult = firebase.f();
    // When no stored token exists or it reports needing refresh, firebase.b() is called. The value
    // passed to onToken is still the token read beforehand, or null.
    if(instanceIdResult == null || instanceIdResult.needsRefresh(firebase.b.b())) {
      firebase.b();
    }
    ShFirebaseInstanceIDService.onToken(instanceIdResult == null ? null : instanceIdResult.token);
    // A null state means a fresh start, so permissions are not asked again after re-creation.
    if(savedInstanceState == null)
      askPermissions();
    // The call-state listener is attached only when READ_PHONE_STATE is already granted; onDestroy
    // detaches it unconditionally with LISTEN_NONE.
    if(checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
      ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
  }

  @Override
  public void onDestroy() {
    ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    super.onDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    parseIntent(intent);
  }
  public void parseIntent(Intent intent) {
    Uri dataUri = intent.getData();
    // The data URI goes over as a string. Notification extras come from the nested
    // "NotificationsExtra" bundle, where a missing tid reads as 0 and a missing extra as null.
    if (dataUri != null) onIntentData(dataUri.toString());
    Bundle extras = intent.getExtras();
    if(extras != null) {
      Bundle notificationExtra = extras.getBundle("NotificationsExtra");
      if (notificationExtra != null) {
        int id = notificationExtra.getInt("tid");
        String extra = notificationExtra.getString("extra");
        onNotificationsExtra(id, extra);
      }
    }
  }

    @Override
    public void onNetworkIsChanged() {
        net.onNetworkIsChanged(net.getNwState());
    }

  public static void setStatusBarColor(int color, int mode) {
    // Uses the same task type as showPasteMenu, with 0 as the third argument instead of 1.
    m_pShi3a.runOnUiThread(new WindowStyleTask(color, mode, 0));
  }

    static PopupWindow m_PastePw = null;
    public static void showPasteMenu(int x, int y) {
        if(m_pShi3a == null)
            return;
        m_pShi3a.runOnUiThread(new WindowStyleTask(x, y, 1));
    }

    public static void hidePasteMenu() {
        if(m_pShi3a == null)
            return;
        m_pShi3a.runOnUiThread(new ActionRunnable(10));
    }

    public static void copyToClipboard(java.lang.String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) shi3aCtx.g_pCtx.getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("", text);
        clipboard.setPrimaryClip(clip);
        // The toast appears only up to API 32; from API 33 the system shows its own clipboard
        // confirmation.
        if(Build.VERSION.SDK_INT <= 32)
            android.widget.Toast.makeText(shi3aCtx.g_pCtx, "Copied", android.widget.Toast.LENGTH_SHORT).show();
    }

  public static void doVibro(int ms, int amplitude) {
        // A non-positive ms posts ActionRunnable(8) instead of vibrating. Otherwise a one-shot
        // vibration runs, where an amplitude of 0 or less becomes the default; for example,
        // doVibro(30, 0) vibrates 30 ms at default strength.
        if(ms <= 0)
            m_pShi3a.runOnUiThread(new ActionRunnable(8));
        else ((Vibrator)m_pShi3a.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(android.os.VibrationEffect.createOneShot(ms > 0 ? ms : 50, amplitude > 0 ? amplitude : android.os.VibrationEffect.DEFAULT_AMPLITUDE));
    }

  public static void doBackup(String key, boolean store) {
    // key and store are only logged; the backup manager is told only that this package's data
    // changed.
    android.util.Log.i("shi3a", "****** doBackup ****** " + (store ? "store":"remove") + " key:" + key);
    android.app.backup.BackupManager.dataChanged(shi3aCtx.PACKAGE_NAME);
  }

  public static void Engine_test() {
    m_pShi3a.runOnUiThread(new ActionRunnable(9));
  }
}
