/*
 * Lets the user choose what a placed widget shows. onCreate sets a cancelled result, reads the
 * widget id and decides multi from the provider. It then holds LtCar until onDestroy and builds
 * the status text, device list and button in code. The poller is posted on the main-thread handler
 * at each resume and removed at pause. saveAndFinish stores a single widget's choice, redraws the
 * widget and returns RESULT_OK with the id.
 */
package app.car;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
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

// Configurator for both widgets: shown when a widget is placed, and whenever a cell
// without a button is tapped.
public class LtWidgetConfig extends Activity {

    public TextView statusView;
    public LinearLayout deviceList;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays invalid when the intent has no id; onDestroy then skips the release, since LtCar was
     * never acquired.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public boolean multi;
    public boolean pending;
    public long startTime;
    public final RefreshTask poller = new RefreshTask(2, this);
    public static final int ACTION_SET = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that finishing without a choice, including the early return below, tells
        // the widget host that placement was cancelled.
        setResult(RESULT_CANCELED);
        Bundle ex = getIntent().getExtras();
        if (ex != null)
            widgetId = ex.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
        // Only a provider class name ending in LtWidgetMulti counts as multi; missing info falls
        // back to the single widget.
        multi = info != null && info.provider != null && info.provider.getClassName().endsWith("LtWidgetMulti");
        setTitle(multi ? R.string.lt_widget_name4 : R.string.lt_widget_name1);

        // Paired with the release in onDestroy, which runs only for a valid widget id.
        LtCar.acquire(this);
        startTime = System.currentTimeMillis();

        ScrollView sv = new ScrollView(this);
        sv.setFitsSystemWindows(true); // keep clear of the status bar and notch
        LinearLayout wrap = new LinearLayout(this);
        wrap.setOrientation(LinearLayout.VERTICAL);
        wrap.setPadding(dp(16), dp(12), dp(16), dp(16));
        sv.addView(wrap);

        TextView intro = new TextView(this);
        intro.setText(!multi ? R.string.lt_widget_choose : R.string.lt_widget_name4);
        intro.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        intro.setTypeface(Typeface.DEFAULT_BOLD);
        wrap.addView(intro);

        statusView = new TextView(this);
        statusView.setPadding(0, dp(4), 0, dp(8));
        statusView.setText(R.string.car_settings_wait);
        wrap.addView(statusView);

        deviceList = new LinearLayout(this);
        deviceList.setOrientation(LinearLayout.VERTICAL);
        wrap.addView(deviceList);

        TextView step2 = new TextView(this);
        step2.setText(R.string.lt_widget_two_step);
        step2.setPadding(0, dp(12), 0, 0);
        wrap.addView(step2);
        Button doneBtn = new Button(this);
        doneBtn.setText(R.string.lt_widget_edit);
        doneBtn.setOnClickListener(new ActivityClickListener(this, 1));
        wrap.addView(doneBtn);

        setContentView(sv);
    }

    @Override
    public final void onDestroy() {
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) LtCar.release(this);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        handler.removeCallbacks(poller);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        pending = false;
        // Removing first leaves at most one queued poller if onResume runs again before it fires.
        handler.removeCallbacks(poller);
        handler.post(poller);
    }

    public final void saveAndFinish(int slot) {
        // The multi widget shows fixed buttons; only a single widget stores its choice.
        if (!multi)
            getSharedPreferences("lt-widgets", MODE_PRIVATE).edit().putInt("w" + widgetId, slot).apply();
        // Redraws at once; getWidgetIds then reads back the slot just stored under "w" plus the
        // id.
        LtWidget.updateWidgetViews(this, AppWidgetManager.getInstance(this), widgetId, multi, -1, null, false);
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }

    public final int dp(float d) {
        // At density 2.0, dp(16) gives 32 pixels; the int cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d, getResources().getDisplayMetrics());
    }
}
