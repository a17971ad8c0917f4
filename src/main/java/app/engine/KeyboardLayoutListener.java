/*
 * Tracks the height of the window's visible area on every global layout and infers the soft
 * keyboard's height from sharp changes. A drop of more than 150 px sets the keyboard height to the
 * part of the root view below the visible frame. A rise of more than 150 px resets it to zero.
 * Each change is reported to native code along with the GL view's height.
 */
package app.engine;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final Rect visibleFrame;
    public final shi3a activity;
    public int previousHeight;

    public KeyboardLayoutListener(shi3a activity) {
        this.activity = activity;
        visibleFrame = new Rect();
    }

    @Override
    public final void onGlobalLayout() {
        // Skips layouts once the activity has released its thread handle or is finishing,
        // destroyed or windowless.
        if (activity.fromThread == null || activity.isFinishing() || activity.isDestroyed() || activity.getWindow() == null)
            return;

        View rootView = activity.getWindow().getDecorView();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int currHeight = visibleFrame.height();
        int keyboardHeight = shi3a.keyboardHeight;
        int prevHeight = previousHeight;
        // The first layout only records a baseline height. For example, with a previous height of
        // 2000 and a current height of 1200, 2000 > 1350 counts as the keyboard opening.
        if ((prevHeight != 0)) {
            if((prevHeight > currHeight + 150))
                keyboardHeight = rootView.getHeight() - visibleFrame.bottom;
            else if((prevHeight + 150) < currHeight)
                keyboardHeight = 0;
        }

        // The height is reported only when it differs from the last value and a GL view exists, so
        // repeated layouts at the same height are not sent again.
        if (shi3a.keyboardHeight != keyboardHeight && shi3a.m_pGlView != null) {
            long thiz = activity.fromThread.handle;
            shi3a.keyboardHeight = keyboardHeight;
            shi3a.onKeyboardHeight(thiz, keyboardHeight, shi3a.m_pGlView.getHeight());
        }
        // Updated on every pass, so the next comparison is against the latest layout rather than
        // against the first baseline.
        previousHeight = currHeight;
    }
}
