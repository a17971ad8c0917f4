/*
 * Hosts the app's single GL2jniview and forwards lifecycle changes, key presses, soft keyboard
 * height, speech results and audio-effect availability to native methods. Static entry points post
 * a UiActionRunnable, chosen by index, or a ShowKeyboardTask to the UI thread, so native code can
 * drive the window, keyboard and recognizer. State is shared through static fields: m_pShi3a and
 * m_pGlView point at the live activity and view, are set in onCreate and setGlView, and are
 * cleared in onDestroy. Entry points that dereference m_pShi3a therefore need a living activity.
 * onCreate retains the shared context through shi3aCtx with the CThreadStack handle, and onDestroy
 * releases it with the same handle.
 */
package app.shell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class shi3a extends Activity implements View.OnSystemUiVisibilityChangeListener {
    /**
     * lockScreenState 1 keeps the screen on, 2 keeps it on only while m_bBatteryIsCharging is set,
     * and any other value clears the flag; visibilityNow holds the system UI flags last built by
     * setScreenMode.
     */
    static int lockScreenState, visibilityNow;
    public static boolean g_isDefaultLauncher;
    public static boolean m_bBatteryIsCharging;
    public static float m_fBatteryLevel;
    /**
     * Set in onCreate and cleared in onDestroy; only updateLockScreen checks it for null before
     * use.
     */
    public static shi3a m_pShi3a;
    public static GL2jniview m_pGlView;
    public static int g_nAE;
    /**
     * Written by ShowKeyboardTask before the input restarts, and sent with every keyboard height
     * change.
     */
    public static int nKeyboardType;
    /**
     * keyboardHeight is the last value from heightDifference, shared by every
     * KeyboardHeightListener so that only changes reach native code.
     */
    public static int keyboardHeight, initialHeightDifference = -1;
    public View content = null;
    public ViewTreeObserver.OnGlobalLayoutListener m_OnGlobalLayoutListener = null;
    /**
     * Its handle goes to every native lifecycle call and to retainCtx and releaseCtx; it is
     * destroyed and nulled in onDestroy.
     */
    CThreadStack fromThread = null;


    @Override
    public void onCreate(Bundle pStat) {
        Log.i("shi3a", "shi3a: onCreate " + this);
        // Created before anything else so the handle exists when retainCtx runs below.
        fromThread = new CThreadStack("Andr");
        super.onCreate(pStat);
        m_pShi3a = this;
        // Must come before any use of shi3aCtx.g_pCtx, such as the recognizer lookup below; the
        // first use of shi3aCtx also loads the native library in its static block.
        shi3aCtx.retainCtx(fromThread.handle, this);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        try {
            // Must be requested before any content view is set, which is why setGlView runs only
            // at the end of onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            Log.i("shi3a", "shi3a: getMetrics " + metrics + "   " + display);
            // implausible dpi values are replaced by the nominal one
            if (metrics.xdpi > 100000) metrics.xdpi = metrics.ydpi = 160 * metrics.density;
            onCreateJ(metrics.xdpi, metrics.ydpi);
            // Both heightDifference and the layout observer read this view, so it must be set
            // before addLayoutObserver.
            content = findViewById(android.R.id.content);
            if (Build.VERSION.SDK_INT >= 35) {
                // The listener returns the insets untouched, so the content view's own inset
                // handling does not run on these versions.
                content.setOnApplyWindowInsetsListener(new InsetsPaddingListener());
            }
            addLayoutObserver(true);
            // sr stays null when recognition is unavailable, and startRecognize and stopRecognize
            // then return false.
            if (SpeechRecognizer.isRecognitionAvailable(shi3aCtx.g_pCtx)) {
                sr = SpeechRecognizer.createSpeechRecognizer(shi3aCtx.g_pCtx);
                sr.setRecognitionListener(new RecognitionListener() {
                    @Override
                    public void onReadyForSpeech(Bundle params) {
                    }

                    @Override
                    public void onBeginningOfSpeech() {
                    }

                    @Override
                    public void onRmsChanged(float rmsdB) {
                    }

                    @Override
                    public void onBufferReceived(byte[] buffer) {
                    }

                    @Override
                    public void onEndOfSpeech() {
                    }

                    @Override
                    public void onError(int error) {
                        // Audio, client and cannot-check-support errors cancel the session; all
                        // other errors are ignored.
                        switch (error) {
                            case SpeechRecognizer.ERROR_AUDIO:
                            case SpeechRecognizer.ERROR_CLIENT:
                            case SpeechRecognizer.ERROR_CANNOT_CHECK_SUPPORT:
                                sr.cancel();
                                break;
                        }
                    }

                    @Override
                    public void onResults(Bundle results) {
                        ArrayList recs = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                        float confidence[] = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
                        // Results are passed one by one together with the confidence at the same
                        // index, or -1 (unavailable) when the recognizer gives no scores; a given
                        // confidence array is assumed to be at least as long as the result list.
                        if (recs != null) {
                            for (int i = 0; i < recs.size(); i++) {
                                String res = (String) recs.get(i);
                                float conf = confidence != null ? confidence[i] : -1;
                                onRecognized(res, conf);
                            }
                        }
                    }

                    @Override
                    public void onPartialResults(Bundle partialResults) {
                    }

                    @Override
                    public void onEvent(int eventType, Bundle params) {
                    }
                });
            }
            // bit mask of the available audio effects; bit 8 is always set
            int effects = 0;
            if (AcousticEchoCanceler.isAvailable()) {
                effects |= 1;
            }
            if (AutomaticGainControl.isAvailable()) {
                effects |= 2;
            }
            if (NoiseSuppressor.isAvailable()) {
                effects |= 4;
            }
            // Example: echo canceller and noise suppressor available gives 1 | 4 = 5, so g_nAE is
            // 8 | 5 = 13.
            g_nAE = 8 | effects;
            onAE(g_nAE);
            // Applies the current lockScreenState to the new window.
            onLockScreen();
        } catch (Throwable e) {
            Log.e("shi3a", "exception onCreate " + e);
        }
        // Outside the try, so the GL view is installed even when the setup above threw.
        setGlView();
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // Only ACTION_DOWN of back and the volume keys is intercepted; all other events go to the
        // default dispatch.
        int action = ev.getAction();
        int keyCode = ev.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // back is reported to native code as key 27
                    if (onKey(27) || g_isDefaultLauncher)
                        return true;
                    break;
                // volume keys are reported to native code as keys 65534 (up) and 65535 (down)
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // The native result is returned directly and the default dispatch is skipped.
                    return onKey(65534);
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return onKey(65535);
            }
        }
        return super.dispatchKeyEvent(ev);
    }

    /**
     * Height of the root view minus the height of the visible frame; example: root 2000, frame top
     * 80 and bottom 1200 gives 2000 - 1120 = 880.
     */
    public int heightDifference() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        return content.getRootView().getHeight() - (r.bottom - r.top);
    }

    @Override
    public void onStart() {
        Log.i("shi3a", "shi3a: onStart " + this);
        // Refreshed on every start so that the back key and quitApp see the current
        // default-launcher state.
        g_isDefaultLauncher = shi3aCtx.isMyLauncherDefault();
        super.onStart();
        jfuncOnStart(fromThread.handle);
    }

    @Override
    public void onStop() {
        Log.i("shi3a", "shi3a: onStop " + this);
        jfuncOnStop(fromThread.handle);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Context release uses the handle before fromThread is destroyed, and the observer is
        // removed while content is still set, because addLayoutObserver dereferences content.
        Log.i("shi3a", "shi3a: onDestroy " + this);
        m_pGlView = null;
        shi3aCtx.releaseCtx(fromThread.handle, this);
        fromThread.destroy();
        fromThread = null;
        addLayoutObserver(false);
        content = null;
        if (sr != null) sr.destroy();
        sr = null;
        m_pShi3a = null;
        super.onDestroy();
    }

    /**
     * Idempotent: a request that matches the current state returns at once, so a listener is never
     * added twice or removed when absent. Requires content to be non-null.
     */
    public void addLayoutObserver(boolean en) {
        if (en == (m_OnGlobalLayoutListener != null)) return;
        if (en) {
            m_OnGlobalLayoutListener = new KeyboardHeightListener(this);
            content.getViewTreeObserver().addOnGlobalLayoutListener(m_OnGlobalLayoutListener);
        } else {
            content.getViewTreeObserver().removeOnGlobalLayoutListener(m_OnGlobalLayoutListener);
            m_OnGlobalLayoutListener = null;
        }
    }

    /**
     * Touches the window, so it runs on the UI thread; updateLockScreen reaches it by posting
     * action 2.
     */
    public void onLockScreen() {
        try {
            if ((lockScreenState == 1) || ((lockScreenState == 2) && m_bBatteryIsCharging)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Throwable e) {
            Log.e("shi3a", "updateLockScreen1 " + e);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // diff has the bits that differ between the requested flags and the ones reported.
        int diff = visibilityNow ^ visibility;
        // the navigation bar came back: restore the requested mode a bit later
        if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            // Action 7 reapplies visibilityNow to the GL view 3000 ms later on this thread's
            // looper.
            new Handler().postDelayed(new UiActionRunnable(7), 3000);
        }
    }

    /**
     * Replaces the content view with a new GL2jniview, applies the requested UI flags and
     * registers the activity for visibility changes.
     */
    public void setGlView() {
        try {
            m_pShi3a.setContentView(m_pGlView = new GL2jniview(m_pShi3a));
            m_pGlView.setSystemUiVisibility(visibilityNow);
            m_pGlView.setOnSystemUiVisibilityChangeListener(m_pShi3a);
        } catch (Throwable e) {
            Log.e("shi3a", "exception onIfMode " + e);
        }
    }

    /**
     * Returns false without a recognizer; otherwise it posts stopListening and returns true
     * without waiting.
     */
    public static boolean stopRecognize() {
        if (sr == null) return false;
        m_pShi3a.runOnUiThread(new UiActionRunnable(4));
        return true;
    }

    /**
     * Results come back later through onResults, which forwards each candidate to onRecognized.
     */
    public static boolean startRecognize() {
        if (sr == null) return false;
        m_pShi3a.runOnUiThread(new UiActionRunnable(3));
        return true;
    }

    /**
     * Does nothing when no activity is alive.
     */
    public static void updateLockScreen() {
        Activity activity = shi3a.m_pShi3a;
        if (activity == null) return;
        try {
            activity.runOnUiThread(new UiActionRunnable(2));
        } catch (Throwable e) {
            Log.e("shi3a", "updateLockScreen2 " + e);
        }
    }

    /**
     * Posts an update only when the mode changes; a change of m_bBatteryIsCharging alone takes
     * effect at the next updateLockScreen.
     */
    public static void setLockScreenMode(int mode) {
        try {
            if (lockScreenState != mode) {
                lockScreenState = mode;
                updateLockScreen();
            }
        } catch (Throwable e) {
            Log.e("shi3a", "setLockScreenMode " + e);
        }
    }

    /**
     * The task is moved to the background rather than finished; as default launcher nothing
     * happens.
     */
    public static void quitApp() {
        if (!g_isDefaultLauncher)
            m_pShi3a.moveTaskToBack(true);
    }

    public static void showKeyboard(int kType) {
        m_pShi3a.runOnUiThread(new ShowKeyboardTask(kType));

    }

    public static void hideKeyboard() {
        m_pShi3a.runOnUiThread(new UiActionRunnable(5));
    }

    /**
     * Only bit 0 of flags is read: 1 selects immersive sticky with the navigation bar hidden, and
     * 0 clears all flags. Action 6 sets FLAG_FULLSCREEN in both cases.
     */
    public static void setScreenMode(int flags) {
        visibilityNow = 0;
        if ((flags & 1) == 1)
            visibilityNow |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        m_pShi3a.runOnUiThread(new UiActionRunnable(6));
    }

    public void onNetworkIsChanged() {

    }

    public static native void jfuncOnStart(long handle);

    public static native void jfuncOnStop(long handle);

    public static native boolean onVolume(boolean vUp);

    public static native boolean onKey(int keyCode);

    public static native void onKeyText(String st);

    public static native void onCallStateChanged(int state, String incomingNumber, String name);

    /**
     * Called from onCreate with the horizontal and vertical dpi.
     */
    public static native void onCreateJ(float w, float h);

    public static native void onAE(int nAE);

    public static native void onTouchBegan(float x, float y, int id);

    public static native void onTouchMoved(float x, float y, int id);

    public static native void onTouchEnded(float x, float y, int id);

    public static native void onWheel(float x, float y, float vz);

    /**
     * Receives the fromThread handle, nKeyboardType and the new height difference.
     */
    public static native void onKeyboardHeight(long h, int keyboardType, int uHeight);

    public static native void onRecognized(String res, float c);

    public static native void queueTestString(String st);

    public static native void queueTestNumber(int i);

    /**
     * Created in onCreate and destroyed and nulled in onDestroy; static so the static entry points
     * can test it.
     */
    static SpeechRecognizer sr;

    /**
     * idx picks the action: 2 lock screen, 3 start listening, 4 stop listening, 5 hide keyboard, 6
     * apply screen mode to the window, 7 reapply flags to the GL view; other values do nothing.
     * Runs on the UI thread.
     */
    static class UiActionRunnable implements Runnable {
        int idx;

        UiActionRunnable(int i) {
            idx = i;
        }

        public void run() {
            switch (idx) {
                case 7:
                    // Checked because this action runs 3 s after posting, possibly after
                    // onDestroy.
                    if (m_pGlView != null)
                        m_pGlView.setSystemUiVisibility(visibilityNow);
                    break;
                case 6:
                    m_pShi3a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // setSystemUiVisibility on the decor view is applied only from SDK 16 on.
                    if (Build.VERSION.SDK_INT >= 16) {
                        m_pShi3a.getWindow().getDecorView().setSystemUiVisibility(visibilityNow);
                    }
                    break;
                case 5:
                    InputMethodManager imm = (InputMethodManager) m_pShi3a.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Uses the GL view's window token, so m_pGlView must be set.
                    imm.hideSoftInputFromWindow(m_pGlView.getWindowToken(), 0);
                    break;
                case 4:
                    sr.stopListening();
                    break;
                case 3:
                    // A plain recognition intent with no extras.
                    sr.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
                    break;
                case 2:
                    shi3a.m_pShi3a.onLockScreen();
                    break;
            }
        }
    }

    /**
     * Runs on the UI thread and sets the shared keyboard type before input is restarted, so the
     * new input connection reads the new type.
     */
    static class ShowKeyboardTask implements Runnable {
        int keyboardtype;

        ShowKeyboardTask(int nKeyboardType) {
            keyboardtype = nKeyboardType;
        }

        public void run() {
            InputMethodManager imm = (InputMethodManager) m_pShi3a.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The type is read when the input connection is created, so the input restarts with it.
            nKeyboardType = keyboardtype;
            imm.restartInput(m_pGlView);
            // Both calls with different flags go out in a row.
            imm.showSoftInput(m_pGlView, 0);
            imm.showSoftInput(m_pGlView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    static class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            return insets;
        }
    }

    /**
     * On each global layout it measures the height again and calls native code only when the value
     * changed, for example 80 to 880 when the keyboard opens.
     */
    private static class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
        KeyboardHeightListener(shi3a activity) {
            ca = activity;
        }

        final shi3a ca;

        @Override
        public void onGlobalLayout() {
            int oh = keyboardHeight;
            keyboardHeight = ca.heightDifference();
            if (keyboardHeight != oh)
                shi3a.onKeyboardHeight(ca.fromThread.handle, nKeyboardType, keyboardHeight);
        }
    }

}
