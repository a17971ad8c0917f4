/*
 * Hosts the GL view and forwards touch, key, keyboard-height, lifecycle, speech and audio-effect
 * events to native code through static native methods. onCreate creates a CThreadStack handle,
 * registers it with shi3aCtx, and reports display DPI and available audio effects. It then
 * installs the keyboard layout listener and finally sets the GL view as content. onDestroy
 * releases these in turn. Static fields hold the most recent instance and its GL view, so static
 * entry points can post work to the UI thread. Several of those entry points dereference m_pShi3a
 * directly, so they require a live activity.
 */
package app.engine;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

@androidx.annotation.Keep
public class shi3a extends Activity implements View.OnSystemUiVisibilityChangeListener {

  public View content = null;
  /**
   * Native handle for this activity; it is null before onCreate and after onDestroy, which
   * KeyboardLayoutListener relies on to ignore late layouts.
   */
  CThreadStack fromThread = null;
  public static GL2jniview m_pGlView = null;
  public ViewTreeObserver.OnGlobalLayoutListener m_OnGlobalLayoutListener = null;
  /**
   * System UI flags last requested by setScreenMode and applied to the GL view.
   */
  static int visibilityNow = 0;
  /**
   * Last keyboard height sent to native code; KeyboardLayoutListener reads and updates it.
   */
  public static int keyboardHeight = 0;
  public static int initialHeightDifference = -1;
  /**
   * Most recently created instance; only that same instance clears it in onDestroy.
   */
  public static shi3a m_pShi3a = null;
  public static int nKeyboardType = 0;
  static int lockScreenState = 0; //1) always on  2) on while charging  otherwise off
  /**
   * Bit mask: 1 for echo cancellation, 2 for gain control, 4 for noise suppression, and 8 is
   * always added before it is reported.
   */
  public static int g_nAE = 0;
  public static float m_fBatteryLevel = 0.0f;
  public static boolean m_bBatteryIsCharging = false;
  public static boolean g_isDefaultLauncher = false;
  static SpeechRecognizer sr = null;

  public static native void onCreateJ(float xdpi, float ydpi);
  public static native void onTouchBegan(float x, float y, int touch_id);
  public static native void onWheel(float x, float y, float direction);
  public static native void onTouchMoved(float x, float y, int touch_id);
  public static native void onTouchEnded(float x, float y, int touch_id);
  public static native void onKeyboardHeight(long thiz, int keyboardHeight, int gl_height);
  public static native boolean onVolume(boolean increase);
  public static native boolean onKey(int character);
  public static native void onKeyText(String text);
  public static native void onCallStateChanged(int nSate, String szPhoneNumber, String szContact);
  public static native void queueTestNumber(int param);
  public static native void queueTestString(String str);
  public static native void jfuncOnStart(long thiz);
  public static native void jfuncOnStop(long thiz);
  public static native void onRecognized(String str, float ready);
  public static native void onAE(int status);

    @Override
    public void onCreate(Bundle intent) {
      Log.i("shi3a", "shi3a: onCreate "+this);
      // Created before anything else so that its handle exists for retainCtx and for the native
      // callbacks that follow.
      fromThread = new CThreadStack("Andr");
      super.onCreate(intent);
      m_pShi3a = this;
      shi3aCtx.retainCtx(fromThread.handle, this);
      Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
      try {
        // A window feature must be requested before any content is set; setGlView runs only later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics metrics = new DisplayMetrics();
        android.view.Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        android.util.Log.i("shi3a", "shi3a: getMetrics "+metrics + "   " +display);
        // An xdpi above 100000 is treated as bogus and both axes are replaced; for example,
        // density 2.75 gives 160 × 2.75 = 440.
        if(metrics.xdpi > 100000)
          metrics.xdpi = metrics.ydpi = 160*metrics.density;

        onCreateJ(metrics.xdpi, metrics.ydpi);
        content = findViewById(android.R.id.content);

        // The insets listener is attached only on API 35 and later.
        if(Build.VERSION.SDK_INT >= 35) {
            content.setOnApplyWindowInsetsListener(new ContentInsetsListener());
        }

        // Must follow the findViewById call, because the listener is registered on content's view
        // tree.
        addLayoutObserver(true);
        if(SpeechRecognizer.isRecognitionAvailable(shi3aCtx.g_pCtx)) {
          sr = SpeechRecognizer.createSpeechRecognizer(shi3aCtx.g_pCtx);
          sr.setRecognitionListener(new SpeechResultListener());
        }

        if(android.media.audiofx.AcousticEchoCanceler.isAvailable()) g_nAE |= 1;
        if(android.media.audiofx.AutomaticGainControl.isAvailable()) g_nAE |= 2;
        if(android.media.audiofx.NoiseSuppressor.isAvailable()) g_nAE |= 4;

        // With all three effects available, the value sent is 1|2|4|8 = 15. Because g_nAE is
        // static and only OR'ed, bits persist across activity re-creation.
        onAE(g_nAE |= 8);
        onLockScreen();
      }
      catch (Throwable t) {Log.e("shi3a", "exception onCreate " + t);}
      // This call sits outside the try, so the GL view is set even if the setup above threw.
      setGlView();
    }

    @Override
    public void onStart() {
        Log.i("shi3a", "shi3a: onStart "+this);
        g_isDefaultLauncher = shi3aCtx.isMyLauncherDefault();
        super.onStart();

      // Native start is signalled after super.onStart, while stop is signalled before
      // super.onStop, so native code runs only inside the started window.
      jfuncOnStart(fromThread.handle);
    }

    @Override
    public void onStop() {
        Log.i("shi3a", "shi3a: onStop "+this);
      jfuncOnStop(fromThread.handle);
      super.onStop();
    }

    public void addLayoutObserver(boolean add) {
      // Makes the call idempotent: it returns when a listener already exists and add is true, or
      // when none exists and add is false.
      if(add == (m_OnGlobalLayoutListener != null)) return;
      if(add) {
        m_OnGlobalLayoutListener = new KeyboardLayoutListener(this);
        content.getViewTreeObserver().addOnGlobalLayoutListener(m_OnGlobalLayoutListener);
      }
      else {
        content.getViewTreeObserver().removeOnGlobalLayoutListener(m_OnGlobalLayoutListener);
        m_OnGlobalLayoutListener = null;
      }
    }

  @Override
  public void onDestroy() {
      Log.i("shi3a", "shi3a: onDestroy "+this);
    // Only the current instance clears the shared statics, so an older instance destroyed after a
    // newer one was created leaves the newer one's state intact.
    if(m_pShi3a == this)
        m_pGlView = null;
    shi3aCtx.releaseCtx(fromThread.handle, this);
    // fromThread becomes null before the listener is removed, so any layout callback in between
    // returns early.
    fromThread.release();
    fromThread = null;
    addLayoutObserver(false);
    content = null;
    if(m_pShi3a == this && sr != null) {
      sr.destroy();
      sr = null;
    }
    if(m_pShi3a == this)
      m_pShi3a = null;
      super.onDestroy();
  }

  public static void hideKeyboard() {
      m_pShi3a.runOnUiThread(new ActionRunnable(5));
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent msg) {
    int action = msg.getAction();
    int keyCode = msg.getKeyCode();
    if (action == KeyEvent.ACTION_DOWN) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        // Back is sent to native code as 27. It is consumed when native code handles it or the app
        // is the default launcher; otherwise the default back handling runs.
        if(onKey(27) || g_isDefaultLauncher)
          return true;
      }
      else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
        // Volume up maps to 65534 and volume down to 65535. Native code's answer is returned
        // directly, and super is not called for these keys.
        return onKey(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 65534 : 65535);
      }
    }
    return super.dispatchKeyEvent(msg);
  }

  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {return super.dispatchGenericMotionEvent(motionEvent);}

  public void onNetworkIsChanged() {

  }

  public void setGlView() {
    try {
      // Stores the new view in the shared static and sets it as content of the current instance,
      // which is this when called from onCreate.
      m_pShi3a.setContentView(m_pGlView = new GL2jniview(m_pShi3a));
      m_pGlView.setSystemUiVisibility(visibilityNow);
      m_pGlView.setOnSystemUiVisibilityChangeListener(m_pShi3a);
    }
    catch (Throwable t) {Log.e("shi3a", "exception onIfMode " + t);}
  }

  @Override
  public void onSystemUiVisibilityChange(int visibility) {
    // Reaching the next check means the hide-navigation bit differs between the requested and the
    // reported state.
    if(((visibilityNow ^ visibility)& View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) return;
    // Acts only when navigation became visible while hidden was requested; the re-apply task is
    // posted 3 seconds later on this thread's looper.
    if((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) return;
    new Handler().postDelayed(new ActionRunnable(7), 3000);
  }

  public static void setScreenMode(int i) {
      visibilityNow = 0;
      // Only bit 0 of i matters: 1 requests sticky immersive mode with hidden navigation, and 0
      // clears all flags.
      if((i & 1) == 1) visibilityNow |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE |
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    m_pShi3a.runOnUiThread(new ActionRunnable(6));
  }

  public static void setLockScreenMode(int nMode) {
    try {
      // The window flag is updated only when the mode actually changes.
      if(lockScreenState != nMode) {
        lockScreenState = nMode;
        updateLockScreen();
      }
    }
    catch (Throwable t) {Log.e("shi3a", "setLockScreenMode " + t);}
  }

  public static void updateLockScreen() {
      if(m_pShi3a == null)
          return;
      try {
          m_pShi3a.runOnUiThread(new ActionRunnable(2));
      } catch (Throwable t) {
          Log.e("shi3a", "updateLockScreen2 " + t);
      }
  }
  public void onLockScreen() {
      try {
          // Mode 1 always keeps the screen on; mode 2 keeps it on only while m_bBatteryIsCharging
          // is true; any other mode clears the flag.
          if(lockScreenState == 1 || (lockScreenState == 2 && m_bBatteryIsCharging))
              getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
      catch (Throwable t) {Log.e("shi3a", "updateLockScreen1 " + t);}
  }

  /**
   * Root view height minus visible frame height; for example, a root of 2400 with a visible frame
   * from 0 to 1500 gives 900.
   */
  public int heightDifference() { // keyboard height
    android.graphics.Rect rect = new android.graphics.Rect();
    content.getWindowVisibleDisplayFrame(rect);
    int h = content.getRootView().getHeight();
    int i = h - (rect.bottom - rect.top);
    return i;
  }

  public static void showKeyboard(int nKeyboardType) {
    m_pShi3a.runOnUiThread(new KeyboardShowRunnable(nKeyboardType));
  }

  public static boolean startRecognize() {
    // Returns false when no recognizer was created in onCreate. True only means the start request
    // was posted to the UI thread.
    if(sr == null)
        return false;
      m_pShi3a.runOnUiThread(new ActionRunnable(3));
      return true;
  }

  public static boolean stopRecognize() {
      if(sr == null)
          return false;
      m_pShi3a.runOnUiThread(new ActionRunnable(4));
      return true;
  }

  public static void quitApp() {
      // Does nothing when the app is the default launcher, so the launcher is never sent to the
      // background.
      if(!g_isDefaultLauncher)
        m_pShi3a.moveTaskToBack(true);
  }
}
