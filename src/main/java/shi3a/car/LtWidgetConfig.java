/*
 * Configuration activity started for a newly placed or reconfigured widget. It reads the widget id
 * from the launching intent and decides between 1×1 and 4×1 from the placed widget's provider
 * class. It builds its screen in code and holds the LtCar lock from creation until onDestroy.
 * While resumed, a PollTask on the main-thread handler refreshes the list. finishWithButton,
 * reached from a tapped list entry, stores the choice, redraws the widget and returns RESULT_OK.
 */
package shi3a.car;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnenor.R;

/**
 * Configuration screen of a widget: pick the button of a 1×1 widget, or set up the 4×1 widget; with a button that
 * opens the button editor.
 */
public class LtWidgetConfig extends Activity {

  public static final int NO_ID = AppWidgetManager.INVALID_APPWIDGET_ID;

  public final Handler handler = new Handler(Looper.getMainLooper());
  public int widgetId = NO_ID;
  public boolean multi = false;
  public boolean paused = false;
  public TextView statusText;
  public LinearLayout deviceList;
  public long startTime;
  // periodic refresh of the list while the screen is shown
  public final PollTask refreshTask = new PollTask(2, this);

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Cancelled is the default result, so leaving without a choice makes the launcher drop the
    // widget; only finishWithButton replaces it with RESULT_OK.
    setResult(RESULT_CANCELED);
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, NO_ID);
    // Returning here comes before LtCar.acquire, which is why onDestroy releases only when
    // widgetId is set.
    if (widgetId == NO_ID) { finish(); return; }
    // 1×1 or 4×1 — by the provider of the placed widget
    AppWidgetProviderInfo wi = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
    // If the widget info is missing, the widget is treated as 1×1.
    multi = wi != null && wi.provider != null && wi.provider.getClassName().endsWith("LtWidgetMulti");
    setTitle(multi ? R.string.lt_widget_name4 : R.string.lt_widget_name1);

    // held until onDestroy
    LtCar.acquire(this);
    startTime = System.currentTimeMillis();
    ScrollView scroll = new ScrollView(this);
    scroll.setFitsSystemWindows(true);
    LinearLayout content = new LinearLayout(this);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(16));
    scroll.addView(content);

    TextView header = new TextView(this);
    header.setText(multi ? R.string.lt_widget_name4 : R.string.lt_widget_choose);
    header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    header.setTypeface(Typeface.DEFAULT_BOLD);
    content.addView(header);

    statusText = new TextView(this);
    statusText.setPadding(0, dpToPx(4), 0, dpToPx(8));
    statusText.setText(R.string.car_settings_wait);
    content.addView(statusText);

    deviceList = new LinearLayout(this);
    deviceList.setOrientation(LinearLayout.VERTICAL);
    content.addView(deviceList);

    TextView hint = new TextView(this);
    hint.setText(R.string.lt_widget_two_step);
    hint.setPadding(0, dpToPx(12), 0, 0);
    content.addView(hint);

    Button edit = new Button(this);
    edit.setText(R.string.lt_widget_edit);
    // The editor opens over this screen; when it closes, onResume restarts the refresh, so edited
    // buttons appear in the list.
    edit.setOnClickListener(v -> startActivity(new Intent(this, CarButtonsActivity.class)));
    content.addView(edit);
    setContentView(scroll);
  }

  @Override
  public final void onResume() {
    super.onResume();
    paused = false;
    // restart the refresh right away
    handler.removeCallbacks(refreshTask);
    handler.post(refreshTask);
  }

  @Override
  public final void onPause() {
    // Stops the polling while the screen is hidden; onResume posts it again.
    handler.removeCallbacks(refreshTask);
    super.onPause();
  }

  @Override
  public final void onDestroy() {
    if (widgetId != NO_ID) LtCar.release(this);
    super.onDestroy();
  }

  public final void finishWithButton(int slot) {
    // Only a 1×1 widget keeps its choice, under "w<id>", which LtWidget.getSlots reads; a 4×1
    // widget always shows slots 0–3.
    if (!multi) getSharedPreferences("lt-widgets", Context.MODE_PRIVATE).edit().putInt("w" + widgetId, slot).apply();
    AppWidgetManager manager = AppWidgetManager.getInstance(this);
    // Draws the widget with its new slot before the result is returned.
    LtWidget.renderWidget(this, manager, widgetId, multi, -1, null, false);
    setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
    finish();
  }

  public final int dpToPx(float dp) {
    // For example, 16 dp at density 2.0 gives 32 px; the cast truncates any fraction.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }
}
