/*
 * Exercises the small widget, which shows either today's devo or today's show depending on the
 * button pressed in its configure activity. configure places a widget, runs the configure activity
 * for its id, clicks a button, and waits until the widget's image turns the matching colour. The
 * tests then read the widget's texts and the link a tap opens. Other tests check widgets placed
 * without configuring, the refresh alarm after one is removed, and the activity launched without
 * an id.
 */
package org.ralvevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.ralvevia.app.WidgetContent.DEVO;
import static org.ralvevia.app.WidgetContent.SHOW;
import static org.ralvevia.app.WidgetContent.broadcast;
import static org.ralvevia.app.WidgetContent.pixel;
import static org.ralvevia.app.WidgetContent.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class SmallWidgetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Looks the view up afresh each time, since widget updates can replace the views.
     */
    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /** Places a small widget, configures it with the given button and returns its id once it shows color. */
    private int configure(int button, int color) throws Exception {
        // The widget must exist first so the activity is started with a real id.
        int id = widgets.createWidget(SmallWidget.class, R.layout.small_widget);
        Activity activity = Robolectric.buildActivity(SmallWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        activity.findViewById(button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // The activity must finish with RESULT_OK and return the same widget id, as the widget
        // host expects from a configure activity.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The image carries DEVO after the devo button and SHOW after the show button, and only
        // once that content has loaded.
        waitFor(() -> pixel(widgets.getViewFor(id), R.id.image_devo) == color);
        return id;
    }

    /**
     * Taps the whole widget, runs the looper so its intent starts, and returns the started
     * activity's data URI.
     */
    private String opened(int id) {
        View view = widgets.getViewFor(id);
        view.findViewById(R.id.ll_small_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void devoWidgetShowsTodaysDevoAndOpensIt() throws Exception {
        try (WidgetContent content = new WidgetContent(folder.getRoot())) {
            int id = configure(R.id.add_devo, DEVO);

            assertEquals("Today's Devo", text(id, R.id.txt_title));
            assertEquals("Read Now", text(id, R.id.txt_subtitle));
            assertEquals("Walk in the light", text(id, R.id.txt_title_devo));
            assertEquals("jmmapp://devo/d7", opened(id));
        }
    }

    @Test
    public void showWidgetShowsTodaysShowAndOpensIt() throws Exception {
        // Dated today at 10:00, so the single broadcast is today's show.
        String today = new DateTime().toString("yyyy-MM-dd'T'10:00:00");
        try (WidgetContent content = new WidgetContent(folder.getRoot(), broadcast(today, "show.png", "s1"))) {
            int id = configure(R.id.add_show, SHOW);

            assertEquals("Today's Show", text(id, R.id.txt_title));
            assertEquals("Watch Now", text(id, R.id.txt_subtitle));
            assertEquals("jmmapp://show?vimeoid=s1&vimeoType=live", opened(id));
        }
    }

    @Test
    public void widgetsPlacedTogetherEachShowTheirContentAndKeepTheRefresh() throws Exception {
        String today = new DateTime().toString("yyyy-MM-dd'T'10:00:00");
        try (WidgetContent content = new WidgetContent(folder.getRoot(), broadcast(today, "show.png", "s1"))) {
            // Placed without the configure activity, both widgets still load the show image into
            // the view that holds the devo image in the devo case.
            int[] ids = widgets.createWidgets(SmallWidget.class, R.layout.small_widget, 2);

            waitFor(() -> pixel(widgets.getViewFor(ids[0]), R.id.image_devo) == SHOW
                    && pixel(widgets.getViewFor(ids[1]), R.id.image_devo) == SHOW);
            assertEquals("jmmapp://show?vimeoid=s1&vimeoType=live", opened(ids[0]));

            // Removing one keeps the daily refresh for the other.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, SmallWidget.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
            shadowOf(Looper.getMainLooper()).idle();
            // The second widget still needs the daily refresh, so its one alarm remains.
            assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        }
    }

    @Test
    public void configureWithoutWidgetIdFinishesCancelled() {
        // Without an EXTRA_APPWIDGET_ID extra, the activity finishes during setup with
        // RESULT_CANCELED.
        Activity activity = Robolectric.buildActivity(SmallWidgetConfigureActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
