/*
 * Handles a tap on the paste popup: it closes the popup, then pastes the text of the first
 * clipboard item into the GL view.
 */
package app.shell;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.PopupWindow;

public final class ClipboardPasteListener implements View.OnClickListener {
    public final PopupWindow popupWindow;
    public final ClipboardManager clipboardManager;

    public ClipboardPasteListener (PopupWindow popupWindow, ClipboardManager clipboardManager){
        this.popupWindow = popupWindow;
        this.clipboardManager = clipboardManager;
    }

    public void onClick(View v)
    {
        popupWindow.dismiss();
        ClipData clip = clipboardManager.getPrimaryClip();
        if(clip != null )
        {
            if(clip.getItemCount() > 0)
            {
                // The item is coerced to text so non-text clips can still paste; an empty clip or
                // empty text pastes nothing.
                CharSequence text = clip.getItemAt(0).coerceToText(shi3a.m_pShi3a);
                if(text != null && text.length() > 0)
                    GL2jniview.pasteText(text.toString());
            }
        }
    }
}
