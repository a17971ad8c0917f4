/*
 * Runs one action on the UI thread, picked by an id that is fixed at construction. The actions are
 * pumping audio IO, handling web view events, locking the screen, starting or stopping speech
 * recognition, hiding the keyboard, applying the stored system UI visibility and switching to
 * screen mode 1. Any other id adds a GL sub-view.
 */
package app.shell;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public final class UiActionRunnable implements Runnable
{
    public final int actionId;
    public UiActionRunnable(int id)
    {
        actionId = id;
    }

    @Override
    public final void run()
    {
        switch( actionId ) {
            case 1 :
                WebViewShi.onEventsOnUiThread();
                break;
            case 0:
                AudioIO.threadIO();
                break;
            case 2 :
                shi3a.m_pShi3a.onLockScreen();
                break;
            case 3: {
                // Starts free-form recognition on the shared recognizer and asks for a single
                // result.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.shi3a");
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                shi3a.sr.startListening(intent);
            } break;
            case 4:
                shi3a.sr.stopListening();
                break;
            case 5:
                // Skipped when no GL view exists, because that view's window token is what the
                // keyboard is hidden from.
                if( shi3a.m_pGlView != null )
                {
                    InputMethodManager imm = (InputMethodManager) shi3a.m_pShi3a.getSystemService( Context.INPUT_METHOD_SERVICE );
                    if( imm != null )
                        imm.hideSoftInputFromWindow(shi3a.m_pGlView.getWindowToken(), 0);
                }
                break;
            case 6:
                if( shi3a.m_pGlView != null )
                    shi3a.m_pGlView.setSystemUiVisibility(shi3a.visibilityNow);
                // This is logged even when no GL view exists and nothing was applied.
                Log.i("shi3a", "setSystemUiVisibility  " + shi3a.visibilityNow);
                break;
            case 7: {
                shi3a.setScreenMode( 1 );
            } break;
            default:
                // Any id outside 0 to 7 lands here and adds a new GL sub-view each time, 400 by
                // 300 pixels, 50 from the left and 70 from the top. The shared EGL context is
                // initialized before the view's surface callbacks are attached.
                GlSubView glSbv = new GlSubView(shi3a.m_pShi3a);
                Log.i("shi3a", "gl2jnisubview");
                EglSharedContext.initialize();
                SurfaceHolder holder = glSbv.getHolder();
                holder.addCallback(glSbv);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(400, 300);
                params.leftMargin = 50;
                params.topMargin = 70;
                shi3a.m_pShi3a.addContentView(glSbv, params);
                break;
        }
    }
}
