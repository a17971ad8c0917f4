/*
 * Robolectric tests that drive the app's main activity and its GL view with touches, keys, IME
 * input, clipboard, window, battery, speech, intent, permission and call-state events, then check
 * the engine calls each one produced. The tests use the inherited fields shi3a, shi3am, shi3aCtx
 * and activity. Most tests read the recorded calls through calls(). The intent test relaunches and
 * reads EngineLog.since(mark) instead. Work that the app posts to the UI thread is flushed by
 * idling the main looper before the assertions that depend on it.
 */
package app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {
    /**
     * Builds a single-pointer event whose down time and event time are both the current uptime,
     * with meta state 0, so the view's touch handlers can be called directly.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void touchesAndTheWheelReachTheEngine() throws Exception {
        // The events go straight to the view's handlers rather than through activity dispatch.
        GL2jniview view = shi3a.m_pGlView;
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 16, 26));
        // A scroll needs the long obtain overload, because only PointerCoords can carry an
        // AXIS_VSCROLL value. The short overload has no axis values.
        android.view.MotionEvent.PointerCoords coords = new android.view.MotionEvent.PointerCoords();
        coords.x = 5;
        coords.y = 6;
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -1);
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                new android.view.MotionEvent.PointerProperties[]{new android.view.MotionEvent.PointerProperties()},
                new android.view.MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0);
        assertTrue(view.onGenericMotionEvent(scroll));
        List<String> calls = calls();
        // containsAll lets other calls appear and ignores order. A vertical scroll of -1 at (5, 6)
        // is expected to arrive as onWheel 5 6 -120.
        assertTrue(calls.containsAll(Arrays.asList("onTouchBegan 10 20 0", "onTouchMoved 15 25 0",
                "onTouchEnded 16 26 0", "onWheel 5 6 -120")));
    }

    @Test
    public void backIsConsumedOnlyWhenTheEngineTakesItOrTheAppIsTheLauncher() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // As launcher, back is consumed, while both volume keys are not consumed. All three keys
        // are still forwarded, as onKey 27, 65534 and 65535.
        shi3a.g_isDefaultLauncher = true;
        assertTrue(activity.dispatchKeyEvent(back));
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        shi3a.g_isDefaultLauncher = false;
        // With launcher mode off, only the forwarding is checked, as a fourth onKey 27; the
        // dispatch result is not asserted.
        activity.dispatchKeyEvent(back);
        assertEquals(Arrays.asList("onKey 27", "onKey 65534", "onKey 65535", "onKey 27"), calls());
    }

    @Test
    public void theKeyboardTypeChoosesTheInputType() throws Exception {
        // Each row pairs a keyboard type passed to showKeyboard with the inputType the view must
        // report. Types 1 and 3 both give numeric input, 2 gives URI text, and 0 gives
        // visible-password text without suggestions.
        int[][] types = {{1, InputType.TYPE_CLASS_NUMBER}, {3, InputType.TYPE_CLASS_NUMBER},
                {2, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI},
                {0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS}};
        for (int[] type : types) {
            shi3a.showKeyboard(type[0]);
            // The keyboard change is applied on the main looper, so it must run before
            // onCreateInputConnection fills the EditorInfo.
            shadowOf(Looper.getMainLooper()).idle();
            EditorInfo info = new EditorInfo();
            shi3a.m_pGlView.onCreateInputConnection(info);
            assertEquals(type[1], info.inputType);
        }
        shi3a.hideKeyboard();
    }

    @Test
    public void typedComposedAndDeletedTextReachTheEngine() throws Exception {
        InputConnection ic = shi3a.m_pGlView.onCreateInputConnection(new EditorInfo());
        // Composing "he" is expected as replaceText -1 0 he, and committing "hey" afterwards as
        // replaceText -1 -2 hey. The text queries and deletions are forwarded with their arguments
        // unchanged.
        ic.setComposingText("he", 1);
        ic.commitText("hey", 1);
        ic.deleteSurroundingText(1, 0);
        ic.getTextBeforeCursor(5, 0);
        // Only key-up events are sent. Enter, Del and A are expected as onKey 13, 8 and 97.
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals(Arrays.asList("replaceText -1 0 he", "replaceText -1 -2 hey", "deleteText 1 0",
                "getTextBeforeCursor 5 0", "onKey 13", "onKey 8", "onKey 97"), calls());
    }

    @Test
    public void aChangedLayoutHeightIsReported() throws Exception {
        // Setting -1 guarantees that the first layout pass sees a changed height. The second pass,
        // with the height unchanged, must report nothing, so exactly one call is expected.
        shi3a.keyboardHeight = -1;
        activity.content.getViewTreeObserver().dispatchOnGlobalLayout();
        activity.content.getViewTreeObserver().dispatchOnGlobalLayout();
        List<String> calls = calls();
        assertEquals(1, calls.size());
        // keyboardHeight is read after the passes, so the last number must equal the value the
        // layout listener stored.
        assertTrue(calls.get(0).matches("onKeyboardHeight \\d+ 0 " + shi3a.keyboardHeight));
    }

    @Test
    public void theClipboardIsCopiedAndPastedIntoTheEngine() throws Exception {
        // The copy goes to the system clipboard, and the paste later reads the same clip back from
        // it.
        shi3am.copyToClipboard("hello");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shi3am.showPasteMenu(100, 200);
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is created on the main looper, hence the idle above. Clicking its content view
        // pastes the clip text into the engine.
        assertTrue(shi3am.m_PastePw.isShowing());
        shi3am.m_PastePw.getContentView().performClick();
        assertEquals(Arrays.asList("pasteText hello"), calls());
        // Show followed at once by hide, with one idle after both, must leave m_PastePw null, so
        // the hide has to take effect after the queued show.
        shi3am.showPasteMenu(100, 200);
        shi3am.hidePasteMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shi3am.m_PastePw);
    }

    @Test
    public void windowModesReachTheWindow() throws Exception {
        // Screen mode 1 is expected to set exactly the three immersive and hide-navigation flags.
        shi3a.setScreenMode(1);
        shi3am.setStatusBarColor(0x336699, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                activity.getWindow().getDecorView().getSystemUiVisibility());
        // A colour given as 0x336699 with a second argument of 0 must come out fully opaque, as
        // 0xFF336699, on the content background.
        assertEquals(0xFF336699, ((ColorDrawable) activity.content.getBackground()).getColor());
        // After the visibility is cleared, the activity restores it on a delay, so three seconds
        // of looper time pass before checking that visibilityNow is back.
        activity.onSystemUiVisibilityChange(0);
        shi3a.m_pGlView.setSystemUiVisibility(0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(shi3a.visibilityNow, shi3a.m_pGlView.getSystemUiVisibility());
        // doVibro(40, 0) is expected to vibrate for 40 ms.
        shi3am.doVibro(40, 0);
        assertEquals(40, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        shi3a.quitApp();
    }

    @Test
    public void theScreenStaysOnByLockModeAndCharging() throws Exception {
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Each row holds a lock mode, a battery status and whether FLAG_KEEP_SCREEN_ON is
        // expected. Mode 2 keeps the screen on only while charging or full, mode 1 keeps it on
        // regardless, and mode 0 never does, even while charging.
        Object[][] cases = {{2, BatteryManager.BATTERY_STATUS_DISCHARGING, false}, {2, BatteryManager.BATTERY_STATUS_CHARGING, true},
                {2, BatteryManager.BATTERY_STATUS_FULL, true}, {1, BatteryManager.BATTERY_STATUS_DISCHARGING, true},
                {0, BatteryManager.BATTERY_STATUS_CHARGING, false}};
        for (Object[] c : cases) {
            Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
            battery.putExtra(BatteryManager.EXTRA_STATUS, (int) c[1]);
            battery.putExtra(BatteryManager.EXTRA_LEVEL, 50);
            battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
            // The battery broadcast goes out before the mode is set, and the idle lets the
            // receiver and the mode change both run. Level 50 of scale 100 must be stored as 0.5.
            activity.sendBroadcast(battery);
            shi3a.setLockScreenMode((int) c[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], (activity.getWindow().getAttributes().flags & flag) != 0);
            assertEquals(0.5f, shi3a.m_fBatteryLevel, 0);
        }
    }

    @Test
    public void recognizedSpeechReachesTheEngineWithItsConfidence() throws Exception {
        // The recognizer is created and started on the main looper, so the idle must run before
        // the latest recognizer is fetched.
        assertTrue(shi3a.startRecognize());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", recognizer.getLastRecognizerIntent().getAction());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("lights on", "light son")));
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[]{0.75f, 0.5f});
        // With scores, each hypothesis is reported with its own score, in list order. The second
        // delivery has no CONFIDENCE_SCORES, so both texts are expected with -1.
        recognizer.triggerOnResults(results);
        results.remove(SpeechRecognizer.CONFIDENCE_SCORES);
        recognizer.triggerOnResults(results);
        assertTrue(shi3a.stopRecognize());
        assertEquals(Arrays.asList("onRecognized lights on 0.75", "onRecognized light son 0.5",
                "onRecognized lights on -1", "onRecognized light son -1"), calls());
    }

    @Test
    public void intentDataAndNotificationExtrasReachTheEngine() throws Exception {
        // The activity is closed and relaunched so that startup sees the view intent and its
        // NotificationsExtra bundle. The mark is taken first so that calls made during startup are
        // counted.
        close();
        long start = EngineLog.mark();
        Bundle extra = new Bundle();
        extra.putInt("tid", 7);
        extra.putString("extra", "door");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("elnenor://open")).putExtra("NotificationsExtra", extra));
        // A later intent delivered to the running app must also report its data URI.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("elnenor://again")));
        List<String> calls = EngineLog.since(start);
        assertTrue(calls.containsAll(Arrays.asList("onIntentData elnenor://open", "onNotificationsExtra 7 door",
                "onIntentData elnenor://again")));
    }

    @Test
    public void permissionsAreAskedAndTheAnswersKept() throws Exception {
        // POST_NOTIFICATIONS is requested at launch. checkPermission returns false for an
        // ungranted permission and issues a new request whose code is the slot index passed in.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(shi3aCtx.checkPermission(0, Manifest.permission.RECORD_AUDIO));
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The stored answer per slot is -1 when denied, 0 when the result array is empty, and 1
        // when granted.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(-1, shi3aCtx.permissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[0]);
        assertEquals(0, shi3aCtx.permissions[1]);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shi3aCtx.permissions[2]);
        assertTrue(calls().get(0).startsWith("onNetworkIsChanged "));
        // Once CAMERA is granted, checkPermission returns true and also records 1 in slot 1
        // without a result callback.
        shadowOf((Application) org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(shi3aCtx.checkPermission(1, Manifest.permission.CAMERA));
        assertEquals(1, shi3aCtx.permissions[1]);
    }

    @Test
    public void callStateChangesReachTheEngine() throws Exception {
        // The permission is granted before relaunching, so the call-state listener can register
        // during startup.
        shadowOf((Application) org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        close();
        launch(new Intent(Intent.ACTION_MAIN));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // A ringing call is expected as state 1, followed by the number and a trailing space.
        assertEquals(Arrays.asList("onCallStateChanged 1 5551234 "), calls());
    }
}
