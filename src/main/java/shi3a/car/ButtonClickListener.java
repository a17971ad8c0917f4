package shi3a.car;

import android.app.Activity;
import android.view.View;

/** Click listener shared by the button editor (kind 0: edit the button at index) and the widget configuration (pick the button at index). */
public final class ButtonClickListener implements View.OnClickListener {
  public final Activity activity;
  public final int index;
  public final int kind;

  public ButtonClickListener(Activity activity, int index, int kind) {
    this.activity = activity;
    this.index = index;
    this.kind = kind;
  }

  @Override public final void onClick(View v) {
    switch (kind) {
      // Kind 0 requires a CarButtonsActivity. Any other kind requires an LtWidgetConfig, and index
      // becomes the widget's slot.
      case 0: ((CarButtonsActivity) activity).showEditDialog(((CarButtonsActivity) activity).buttons.get(index), index); break;
      default: ((LtWidgetConfig) activity).finishWithButton(index); break;
    }
  }
}
