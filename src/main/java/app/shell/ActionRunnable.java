/*
 * Runs one of several UI and platform actions chosen by an integer code given at construction, so
 * a single Runnable type can be posted for each job. Codes 0 to 9 map to fixed tasks; any other
 * value dismisses the paste popup if one is showing.
 */
package app.shell;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public final class ActionRunnable implements Runnable {
    public final int action;

    public ActionRunnable(int action) {
        this.action = action;
    }

    public void run() {
        switch (action) {
            case 0:
                AudioIO.threadIO();
                break;
            case 1:
                WebViewShi.onEventsOnUiThread();
                break;
            case 2:
                shi3a.m_pShi3a.onLockScreen();
                break;
            case 3:
                // Builds a free-form speech recognition request that asks for at most one result
                // and names a fixed calling package.
                Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.shi3a");
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                shi3a.sr.startListening(recognizerIntent);
                break;
            case 4:
                shi3a.sr.stopListening();
                break;
            case 5:
                // Hiding the keyboard needs the GL view's window token, so nothing happens while
                // the view is null.
                if (shi3a.m_pGlView != null) {
                    InputMethodManager inputMgr =
                            (InputMethodManager) shi3a.m_pShi3a.getSystemService(shi3a.INPUT_METHOD_SERVICE);
                    if (inputMgr != null)
                        inputMgr.hideSoftInputFromWindow(shi3a.m_pGlView.getWindowToken(), 0);
                }
                break;
            case 6:
                if (shi3a.m_pGlView != null)
                    shi3a.m_pGlView.setSystemUiVisibility(shi3a.visibilityNow);

                Log.i("shi3a", "setSystemUiVisibility  " + shi3a.visibilityNow);
                break;
            case 7:
                shi3a.setScreenMode(1);
                break;
            case 8:
                // Prefers the stored content view and falls back to the window's decor view.
                View decorView = shi3a.m_pShi3a.content;
                if (decorView == null)
                    decorView = shi3a.m_pShi3a.getWindow().getDecorView();
                if(decorView != null)
                    decorView.performHapticFeedback(
                                android.view.HapticFeedbackConstants.KEYBOARD_PRESS | android.view.HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING |
                                        android.view.HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                break;
            case 9:

                // Creates a GL sub-view, initializes the shared EGL context before the view's
                // surface callbacks are registered, and adds the view as a fixed 400x300 pixel
                // overlay offset 50 from the left and 70 from the top.
                GlSubView glView = new GlSubView(shi3a.m_pShi3a);
                Log.i("shi3a", "gl2jnisubview");

                EglSharedContext.initialize();

                SurfaceHolder holder = glView.getHolder();
                holder.addCallback(glView);

                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(400, 300);
                layoutParams.leftMargin = 50;
                layoutParams.topMargin = 70;
                shi3a.m_pShi3a.addContentView(glView, layoutParams);
                break;
            default:
                // Clearing the reference after dismiss lets a later call skip the popup that is
                // already closed.
                if (shi3am.m_PastePw != null) {
                    shi3am.m_PastePw.dismiss();
                    shi3am.m_PastePw = null;
                }
                break;
        }
    }
}
