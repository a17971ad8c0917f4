/*
 * Applies one of two window-level effects on the UI, chosen by the `kind` code given at
 * construction. Kind 0 styles the system bars: from API 35 it colours the content view and passes
 * a bar-appearance value to the insets controller; on older levels it sets the bar colours and
 * light-icon flags. Any other kind shows a small paste popup near the content view, and only when
 * the clipboard holds a clip. In that case `color` and `navMode` are not colours or modes but x
 * and y offsets added to the anchor's screen position.
 */
package app.shell;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class WindowStyleTask implements Runnable {

	/**
	 * In the popup branch, `color` and `navMode` are reused as x and y offsets in pixels.
	 */
	public final int kind;  public final int color;
    public final int navMode;

	public WindowStyleTask(int color, int navMode, int kind) {
		this.kind = kind;
		this.color = color;
		this.navMode = navMode;
	}

	@SuppressWarnings("deprecation")
    @Override
	public final void run() {		
		switch (kind) {
			case 0 -> {
				int color = this.color;
				Log.i("shi3a", "setStatusBarColor " + color);
				Window window = shi3a.m_pShi3a.getWindow();
				// From API 35 the window bar colour setters are not called; the colour goes onto
				// the content view's background instead.
				if (Build.VERSION.SDK_INT >= 35) {
					if (shi3a.m_pShi3a.content != null && color != Color.TRANSPARENT) {
						// ORing with Color.BLACK forces the alpha to 0xFF, so a translucent colour
						// such as 0x00336699 is drawn as 0xFF336699.
						shi3a.m_pShi3a.content.setBackgroundColor(color | Color.BLACK);
					}
					if (navMode != 0) {
						// Any nonzero mode other than 2 passes 24, and mode 2 passes 0; mode 0
						// leaves the bar appearance untouched.
						insets.BarAppearance.apply(window.getInsetsController(), navMode != 2 ? 24 : 0);
					}
				} else {
					// Without this flag the window does not draw the bar backgrounds, and the
					// colour setters below would have no visible effect.
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

					// status bar
					if (color != Color.TRANSPARENT) {
						window.setStatusBarColor(color);
					}

					// navigation bar
					if (navMode == 1 && color != Color.TRANSPARENT) {
						// Only mode 1 gives the navigation bar the caller's colour, made opaque;
						// mode 2 always uses black.
						window.setNavigationBarColor(color | Color.BLACK);
					} else if (navMode == 2) {
						window.setNavigationBarColor(Color.BLACK);
					}

					// light or dark bar icons
					if (navMode != 0) {
						int visibility = window.getDecorView().getSystemUiVisibility();

						if (navMode == 2) {
							// Mode 2 clears both light flags, giving light icons that stay
							// readable on the black navigation bar.
							visibility &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
						} else {
							// Other nonzero modes ask for dark status bar icons; only mode 1,
							// which also colours the navigation bar, darkens its icons too.
							visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
							if (navMode == 1) {
								visibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
							}
						}
						window.getDecorView().setSystemUiVisibility(visibility);
					}
				}
			}
			// paste popup shown at the given position when the clipboard has content
			default -> {
				ClipboardManager pClipboard = (ClipboardManager) shi3aCtx.g_pCtx.getSystemService(Activity.CLIPBOARD_SERVICE);
				if (pClipboard != null && pClipboard.hasPrimaryClip()) {
					View anchor = shi3a.m_pShi3a.content != null
						? shi3a.m_pShi3a.content : shi3a.m_pShi3a.getWindow().getDecorView();
					// All sizes below are dp values multiplied by density. At density 2, the 12 dp
					// padding is 24 px vertically and 48 px horizontally.
					final float density = shi3a.m_pShi3a.getResources().getDisplayMetrics().density;
					TextView paste = new TextView(shi3a.m_pShi3a); paste.setText(android.R.string.paste); paste.setTextSize(16);
					paste.setTextColor(0xFF2A2A2A);
					int pasteP = (int)(12 * density); paste.setPadding(pasteP*2, pasteP, pasteP*2, pasteP);
		            GradientDrawable bg = new GradientDrawable();
		            bg.setColor(0xFFF5F3F0);
		            bg.setCornerRadius(10 * density);
		            bg.setStroke((int)density, 0xFFC8C4BD);
		            paste.setBackground(bg);
					// The popup is created non-focusable, so the window beneath keeps input focus.
					final PopupWindow pPopup = new PopupWindow(paste, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
					// Any popup stored in shi3am.m_PastePw is dismissed before the new one
					// replaces it, so that field holds only the latest paste popup.
					pPopup.setBackgroundDrawable(new ColorDrawable(0)); pPopup.setOutsideTouchable(true); if (shi3am.m_PastePw != null) shi3am.m_PastePw.dismiss(); shi3am.m_PastePw = pPopup;
					pPopup.setElevation(6 * density);
					paste.setOnClickListener(new ClipboardPasteListener(pPopup, pClipboard));
					int[] loc = new int[2]; anchor.getLocationOnScreen(loc);
					// Example at density 2 with the anchor at (0, 100), color 200 and navMode 300:
					// x = 0 + 200 - 80 = 120 and y = max(0, 100 + 300 - 140) = 260. The clamp
					// keeps y from going above the screen top.
					int x = loc[0] + this.color - (int)(40 * density), y = Math.max(0, loc[1] + this.navMode - (int)(70 * density));
                    pPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
				}
			}

		}
	}

}
