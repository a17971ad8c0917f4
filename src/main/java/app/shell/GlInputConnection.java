/*
 * Forwards input-method edits and keys to native text handling. Composing and committed text both
 * go to GL2jniview.replaceText with the negated composingLength, after which the field is set to
 * the new text's length or to zero. Keys are acted on only when they are released.
 */
package app.shell;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public final class GlInputConnection extends BaseInputConnection {

	/**
	 * Length of the current composing span; finishComposingText and commitText reset it to zero.
	 */
	public int composingLength;

	/** Caps mode reported to the input method for the text at the cursor. */
	public int cursorCapsMode;

	public GlInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		GL2jniview.replaceText(-1, -composingLength, text.toString());
		composingLength = 0;

		return true;
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		return GL2jniview.deleteText(beforeLength, afterLength);
	}

	@Override
	public boolean finishComposingText() {
		composingLength = 0;

		return true;
	}

	@Override
	public int getCursorCapsMode(int reqModes) {
		return cursorCapsMode & reqModes;
	}

	@Override
	public CharSequence getTextBeforeCursor(int length, int flags) {
		return GL2jniview.getTextBeforeCursor(length, flags);
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		if (action == KeyEvent.ACTION_UP) {
			// Enter, Del and Back become 13, 8 and 27. Back reaches the default handling only when
			// native code does not consume it and the app is not the default launcher.
			if (keyCode == 66) {
				shi3a.onKey(13);
			} else if (keyCode == 67) {
				shi3a.onKey(8);
			} else if (keyCode == 4) {
				if (!shi3a.onKey(27) && shi3a.g_isDefaultLauncher == false)
					super.sendKeyEvent(event);
			} else {
				int code = event.getUnicodeChar();
				if (code >= 0)
					shi3a.onKey(code);
			}
		}
		return true;
	}

	@Override
	public boolean setComposingRegion(int start, int end) {
		// The length is kept regardless of argument order; for example (7,3) and (3,7) both give
		// 4.
		if (end > start) {
			composingLength = end - start;
		} else {
			composingLength = start - end;
		}

		return true;
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		GL2jniview.replaceText(-1, -composingLength, text.toString());
		composingLength = text.length();

		return true;
	}
}
