/*
 * Lets the user choose, when a small widget is placed, whether it shows the show or the
 * devotional. It stores that choice under the widget's id and triggers a redraw. The flag lives in
 * SmallWidget's preferences file as widget_type plus the id, and the provider reads it back
 * through isShowWidget.
 */
package org.ralvevia.app;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class SmallWidgetConfigureActivity extends Activity implements View.OnClickListener {
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting with a cancelled result means backing out without choosing tells the host not
        // to add the widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.small_widget_configure);

        findViewById(R.id.add_show).setOnClickListener(SmallWidgetConfigureActivity.this);
        findViewById(R.id.add_devo).setOnClickListener(SmallWidgetConfigureActivity.this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // With no valid id nothing can be stored, so the activity closes with the cancelled result
        // still set.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        boolean showWidget = true;
        // Only add_devo selects the devotional; add_show keeps the default true.
        if (v.getId() == R.id.add_devo) {
            Log.e("mye", "devo clicked");
            showWidget = false;
        }

        setWidgetType(SmallWidgetConfigureActivity.this, showWidget, widgetId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(SmallWidgetConfigureActivity.this);
        Intent intentUpdate = new Intent(SmallWidgetConfigureActivity.this, SmallWidget.class);
        intentUpdate.setAction("org.ralvevia.app.action.UPDATE");
        // This explicit broadcast makes SmallWidget redraw every small widget, including this new
        // one, using the type just stored.
        sendBroadcast(intentUpdate);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK with the same id confirms the placement to the host.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    static Boolean isShowWidget(final Context context, int appWidgetId) {
        SharedPreferences settings = context.getSharedPreferences("org.ralvevia.app.SmallWidget", Context.MODE_PRIVATE);
        // Defaults to true, so an id never configured is treated as a show widget.
        return settings.getBoolean("widget_type"+appWidgetId, true);
    }

    static void setWidgetType(final Context context, Boolean isShow, int appWidgetId) {
        SharedPreferences settings = context.getSharedPreferences("org.ralvevia.app.SmallWidget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        editor.putBoolean("widget_type"+appWidgetId, isShow);
        editor.apply();
    }
}
