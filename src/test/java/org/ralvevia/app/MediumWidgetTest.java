/*
 * Drives the medium home-screen widget through Robolectric's widget and alarm shadows. One test
 * places widgets against a local WidgetContent server, waits for both images to load, then taps
 * the show and devo areas to check the links they open in MainActivity. Three tests pass broadcast
 * lists straight to onShowsLoaded under a fixed Joda clock and read which show id was stored. The
 * last test follows the daily refresh alarm through placing, deleting and disabling. Clock and
 * content URL are process-wide, so tearDown restores both after each test.
 */
package org.ralvevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.ralvevia.app.WidgetContent.DEVO;
import static org.ralvevia.app.WidgetContent.SHOW;
import static org.ralvevia.app.WidgetContent.broadcast;
import static org.ralvevia.app.WidgetContent.pixel;
import static org.ralvevia.app.WidgetContent.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MediumWidgetTest {

    /**
     * Holds the images and content.json that WidgetContent writes; deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @After
    public void tearDown() {
        // Undoes the fixed clock set by showChosen; otherwise later tests would keep seeing the
        // fixed date.
        DateTimeUtils.setCurrentMillisSystem();
        System.clearProperty("content.api.url");
    }

    /**
     * Taps the view, runs the looper so the click's intent is started, checks that the intent
     * resolves to MainActivity, and returns its data URI.
     */
    private String openedBy(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        return opened.getDataString();
    }

    @Test
    public void placedWidgetShowsTodaysContentAndOpensItsLinks() throws Exception {
        String today = new DateTime().toString("yyyy-MM-dd'T'10:00:00");
        String yesterday = new DateTime().minusDays(1).toString("yyyy-MM-dd'T'10:00:00");
        // Six broadcasts, so today's is taken whatever the weekday.
        String[] broadcasts = new String[6];
        for (int i = 0; i < 6; i++) {
            // Only index 3 is dated today and uses show.png. Seeing the SHOW colour and the v3
            // link therefore proves today's broadcast was picked, not the first or the last.
            broadcasts[i] = broadcast(i == 3 ? today : yesterday, i == 3 ? "show.png" : "other.png", "v" + i);
        }
        try (WidgetContent content = new WidgetContent(folder.getRoot(), broadcasts)) {
            // Two placed at once; the first must get its content too.
            int id = widgets.createWidgets(MediumWidget.class, R.layout.medium_widget, 2)[0];

            // pixel returns 0 until a bitmap is loaded, so this waits until both images have
            // arrived and come from the right files.
            waitFor(() -> pixel(widgets.getViewFor(id), R.id.image_show) == SHOW
                    && pixel(widgets.getViewFor(id), R.id.image_devo) == DEVO);
            View view = widgets.getViewFor(id);
            assertEquals("Walk in the light", ((TextView) view.findViewById(R.id.txt_title_devo)).getText().toString());
            assertEquals("jmmapp://show?vimeoid=v3&vimeoType=live", openedBy(view.findViewById(R.id.ll_show)));
            assertEquals("jmmapp://devo/d7", openedBy(view.findViewById(R.id.ll_devos)));
        }
    }

    /**
     * Fixes the clock at now and points the content URL at a local address with no WidgetContent
     * server behind it. It then places a widget and calls updateWidget and onShowsLoaded directly,
     * with broadcasts whose vimeo ids are v0, v1 and so on in argument order. Preferences outlive
     * each call within one test, so a later call sees what an earlier one stored.
     */
    private String showChosen(String now, String... liveDates) throws Exception {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(now).getMillis());
        System.setProperty("content.api.url", "http://127.0.0.1:9");
        int id = widgets.createWidget(MediumWidget.class, R.layout.medium_widget);
        JSONArray list = new JSONArray();
        for (int i = 0; i < liveDates.length; i++) {
            list.put(new JSONObject(broadcast(liveDates[i], "show.png", "v" + i)));
        }
        JSONObject devo = new JSONObject().put("id", "d1").put("title", "t").put("background_image_url", "x");
        MediumWidget widget = new MediumWidget();
        widget.updateWidget(app, AppWidgetManager.getInstance(app), id);
        widget.onShowsLoaded(
                new JSONObject().put("results", new JSONObject().put("daily_devo", devo).put("video_broadcasts", list)), 1);
        return MediumWidget.getPref(app, "PREF_MEDIUM_SHOW_VIMEO_ID");
    }

    @Test
    public void weekendTakesTheNearestWeekdayBroadcastWhenThereAreFiveOrFewer() throws Exception {
        // 2026-12-12 is a Saturday, 2026-12-13 a Sunday.
        assertEquals("v0", showChosen("2026-12-12T09:00", "2026-12-11T10:00", "2026-12-12T10:00"));
        // On Sunday the 13th, v1 dated Monday the 14th wins over v0 dated that Sunday.
        assertEquals("v1", showChosen("2026-12-13T09:00", "2026-12-13T10:00", "2026-12-14T10:00"));
    }

    @Test
    public void todaysBroadcastElseTheFirst() throws Exception {
        // With six entries the weekend rule no longer applies, and v5, dated the current Saturday,
        // is taken.
        assertEquals("v5", showChosen("2026-12-12T09:00", "2026-12-07T10:00", "2026-12-08T10:00",
                "2026-12-09T10:00", "2026-12-10T10:00", "2026-12-11T10:00", "2026-12-12T10:00"));
        // On the 9th, with nothing dated that day, the first entry, v0, is taken.
        assertEquals("v0", showChosen("2026-12-09T09:00", "2026-12-07T10:00", "2026-12-08T10:00"));
    }

    @Test
    public void emptyBroadcastListLeavesTheShowAsItWas() throws Exception {
        // The first call stores v0; the second passes no broadcasts and must leave that stored id
        // unchanged.
        assertEquals("v0", showChosen("2026-12-09T09:00", "2026-12-09T10:00"));
        assertEquals("v0", showChosen("2026-12-09T09:00"));
    }

    @Test
    public void refreshesEveryWidgetAtTheStartOfTomorrowUntilTheLastIsRemoved() throws Exception {
        // Keeps the updates these placements trigger away from any real content service.
        System.setProperty("content.api.url", "http://127.0.0.1:9");
        // Each update then builds new views, so assertNotSame below proves that firing the alarm
        // refreshed both widgets.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int first = widgets.createWidget(MediumWidget.class, R.layout.medium_widget);
        int second = widgets.createWidget(MediumWidget.class, R.layout.medium_widget);
        View firstView = widgets.getViewFor(first);
        View secondView = widgets.getViewFor(second);

        // Two widgets share a single alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm is wall-clock based and due at the start of the next local day.
        assertEquals(new DateTime().plusDays(1).withTimeAtStartOfDay().getMillis(), alarm.triggerAtTime);

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(firstView, widgets.getViewFor(first));
        assertNotSame(secondView, widgets.getViewFor(second));
        // After firing, the alarm is scheduled again, still as one.
        assertEquals(1, alarms.getScheduledAlarms().size());

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, MediumWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, first));
        shadowOf(Looper.getMainLooper()).idle();
        // The second widget still needs it.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // An update request queued just before disabling must not leave an alarm once the disable
        // is processed.
        app.sendBroadcast(new Intent("org.ralvevia.app.action.UPDATE").setClass(app, MediumWidget.class));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, MediumWidget.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
