/*
 * Drives a home-screen widget that shows a daily devotional and a show of the day, and opens
 * either one through a deep link when tapped. Each update builds fresh RemoteViews with two click
 * broadcasts, pushes them, re-arms one refresh alarm for the start of the next day, and asks
 * WidgetRegistry for content, which onShowsLoaded consumes. That callback fills the devo title,
 * starts Glide image loads, and saves the chosen devo id and video id and type. These values go
 * into one preferences file that every widget of this class shares. A tap comes back to onReceive,
 * which reads those saved values to build the link, and the alarm's broadcast reruns onUpdate for
 * all ids.
 */
package org.ralvevia.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.transition.Transition;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.ralvevia.app.content.ResultListener;
import org.ralvevia.app.content.WidgetRegistry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Medium Home Screen Widget
 **/
public class MediumWidget extends AppWidgetProvider implements ResultListener {
    //region VARIABLES
    private AppWidgetManager appWidgetManager;
    /**
     * These fields hold only the widget most recently passed to updateWidget. onShowsLoaded
     * writes into that widget; onUpdate gives each id an instance of its own, so no later update
     * replaces the target of an earlier request.
     */
    private int widgetId;
    private RemoteViews remoteViews;
    private Context context;
    /**
     * Every image request is downscaled to 300 by 300 pixels, and the bg_grey drawable fills the
     * slot while the image loads and after a failed load.
     */
    RequestOptions glideOptions = new RequestOptions().override(300, 300).placeholder(R.drawable.bg_grey).error(R.drawable.bg_grey);
    //endregion

    //region WIDGET SPECIFIC OVERRIDES............................................................................

    @Override
    public void onUpdate(Context ctxt, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is set up in turn, by an instance of its own that keeps that id for its result.
        for (int id : appWidgetIds) {
            new MediumWidget().updateWidget(ctxt, appWidgetManager, id);
        }
    }

    @Override
    public void onEnabled(Context ctxt) {
        // Do nothing
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive routes the standard widget broadcasts to onUpdate, onDeleted, onEnabled
        // and onDisabled; the custom actions tested below are handled only here.
        super.onReceive(context, intent);

        try {
            // Sent by the alarm from scheduleRefresh; it redraws every medium widget currently
            // placed.
            if ("org.ralvevia.app.action.UPDATE".equals(intent.getAction())) {
                refreshWidgets(context);
            } else if (intent.getAction().equals("SHOW_CLICKED")) {
                // The keys carry no widget id, so these values come from whichever medium widget's
                // fetch saved last; a key not yet saved reads as an empty string.
                String url = WidgetLinks.showUrl(getPref(context, "PREF_MEDIUM_SHOW_VIMEO_ID"), getPref(context, "PREF_MEDIUM_SHOW_VIMEO_TYPE"));

                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A receiver's Context is not an Activity, so starting an activity from it
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            } else if (intent.getAction().equals("DEVOS_CLICKED")) {
                // Same pattern as the show branch, using the devo id saved by updateDevo.
                String url = WidgetLinks.devoUrl(getPref(context, "PREF_MEDIUM_DEVOS_ID"));
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            }
        } catch (Exception e) {
            // Any failure, including no app able to handle the link, is only logged, so the tap
            // has no visible effect.
            Log.e("mye", "Exception" + e);
        }
    }

    /**
     * A removal cancels the single shared refresh alarm only when no other widget of this
     * provider remains.
     */
    @Override
    public void onDeleted(Context context, int[] bookingWidgetIds) {
        // Stop the daily refresh when a widget is removed
        // and it was the last one
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass())).length == 0) {
            cancelAlarm(context);
        }
    }

    /**
     * Cancelling here as well as in onDeleted does no harm, because cancelling an alarm that is
     * not set does nothing.
     */
    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        cancelAlarm(context);
    }

    //endregion

    //region HELPERS
    private PendingIntent updateIntent(Context context) {
        // The component, action and request code 0 define the PendingIntent's identity, and extras
        // play no part in it. So each call matches the same alarm, which is how cancelAlarm and
        // scheduleRefresh find the one set earlier.
        Intent intentUpdate = new Intent(context, MediumWidget.class);
        intentUpdate.setAction("org.ralvevia.app.action.UPDATE");
        return PendingIntent.getBroadcast(context, 0 /* no requestCode */,
                intentUpdate, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reads the file written by saveDevoId and saveShowVimeo; a missing key yields an empty
     * string, not null, so callers can concatenate the result directly.
     */
    static String getPref(final Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("org.ralvevia.app.MediumWidget", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Collects every id placed for this provider and passes them to onUpdate, so each one gets its
     * own instance and a new fetch.
     */
    private void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName())));
    }

    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so getPref in
     * the same process sees the new id immediately.
     */
    static void saveDevoId(final Context context, String devoId) {
        try {
            SharedPreferences settings = context.getSharedPreferences("org.ralvevia.app.MediumWidget", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = settings.edit();
            editor.putString("PREF_MEDIUM_DEVOS_ID", devoId);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Id and type go into one edit, so they are applied together as a pair.
     */
    static void saveShowVimeo(final Context context, String showVimeoId, String type) {
        try {
            SharedPreferences settings = context.getSharedPreferences("org.ralvevia.app.MediumWidget", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = settings.edit();
            editor.putString("PREF_MEDIUM_SHOW_VIMEO_ID", showVimeoId);
            editor.putString("PREF_MEDIUM_SHOW_VIMEO_TYPE", type);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region RESULTS AND ALARMS
    @Override
    public void onShowsLoaded(JSONObject response, int requestCode) {
        try {
            // remoteViews is assigned only in updateWidget, so an instance that has not run it,
            // such as the one the system creates to deliver a broadcast, ignores results.
            if (response != null && remoteViews != null) {
                JSONObject objResult = response.getJSONObject("results");
                // Each helper catches its own JSONException, so a missing devo section does not
                // stop the show. A live_date that cannot be parsed throws outside that catch,
                // lands in the catch below and skips the push.
                updateDevo(objResult);
                updateShow(objResult);
                // Pushes the text set so far; each image arrives later through its
                // AppWidgetTarget, which pushes the same RemoteViews again once its bitmap is
                // ready.
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by the PendingIntent from updateIntent, so it removes the refresh alarm whichever
     * instance set it.
     */
    public void cancelAlarm(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(updateIntent(context));
    }

    /**
     * Both click actions share request code 0 but remain distinct PendingIntents because their
     * actions differ; each targets this class, so taps arrive in onReceive.
     */
    protected PendingIntent createIntent(Context context, final String action) {
        Intent intentClick = new Intent(context, getClass());
        intentClick.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_IMMUTABLE);
    }
    //endregion

    //region HELPERS

    public void updateDevo(JSONObject objResult) {
        try {
            // The id is saved before title and image URL are read, so a devo object missing those
            // fields still updates the id used for taps.
            JSONObject objDevo = objResult.getJSONObject("daily_devo");
            saveDevoId(context, objDevo.getString("id"));
            String titleForDevo = objDevo.getString("title");
            String imageurl = objDevo.getString("background_image_url");
            remoteViews.setTextViewText(R.id.txt_title_devo, titleForDevo);
            // The target sets the bitmap on image_devo in this remoteViews and pushes it for
            // widgetId; the override only delegates to the parent.
            AppWidgetTarget target = new AppWidgetTarget(context, R.id.image_devo, remoteViews, widgetId) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                }
            };

            // Binding Glide to the application context keeps the request from depending on the
            // receiver instance's context.
            Glide.with(context.getApplicationContext()).asBitmap().load(imageurl).apply(glideOptions).into(target);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateShow(JSONObject objResult) {
        try {
            String imageurl;
            // Days are compared as dd-MM-yyyy strings in the device's default zone, so only the
            // calendar day counts, never the time.
            DateTimeFormatter dtf = DateTimeFormat.forPattern("dd-MM-yyyy");

            DateTime dt = new DateTime();
            String date = (dtf.print(dt));
            // Joda weeks run Monday to Sunday: the minimum weekday is this week's Monday and the
            // maximum is its Sunday. After minusDays(1), dueDateSunday is the Sunday before this
            // week and dueDateFriday is this week's Saturday.
            String dueDateSunday = dtf.print(dt.dayOfWeek().withMinimumValue().minusDays(1));
            String dueDateFriday = dtf.print(dt.dayOfWeek().withMaximumValue().minusDays(1));
            // On a Sunday the current week is already at its end, so both values are taken from
            // tomorrow's week: dueDateSunday becomes today and dueDateFriday the coming Saturday.
            // On Monday to Saturday, dueDateSunday lies in the past and cannot equal today.
            if (dt.getDayOfWeek() == DateTimeConstants.SUNDAY) {
                dueDateSunday = dtf.print(dt.plusDays(1).dayOfWeek().withMinimumValue().minusDays(1));
                dueDateFriday = dtf.print(dt.plusDays(1).dayOfWeek().withMaximumValue().minusDays(1));
            }

            JSONArray arr = objResult.getJSONArray("video_broadcasts");
            // With five or fewer broadcasts, the target day shifts: on a Sunday the code looks for
            // Monday's broadcast, and on a Saturday for Friday's. With six or more broadcasts, or
            // on any other weekday, today is kept; for example, a Saturday with 5 entries searches
            // for the previous day.
            if (arr.length() <= 5) {
                if (dueDateSunday.equals(dtf.print(dt))) {
                    dt = dt.plusDays(1);
                    date = dtf.print(dt);
                } else if (dueDateFriday.equals(dtf.print(dt))) {
                    dt = dt.minusDays(1);
                    date = dtf.print(dt);
                }
            }
            // Use the broadcast airing on the chosen date, otherwise the first one
            JSONArray arrayResult = objResult.getJSONArray("video_broadcasts");
            // Element 0 is the fallback. An empty array throws JSONException here, which the catch
            // below absorbs, leaving the show image and saved show link unchanged.
            JSONObject jsonObj = arrayResult.getJSONObject(0);
            for (int i = 0; i < arrayResult.length(); i++) {
                String dateForEach = arrayResult.getJSONObject(i).getString("live_date");

                // new DateTime(String) parses an ISO-8601 timestamp into the default zone before
                // printing its day; any other format throws IllegalArgumentException, which this
                // method does not catch.
                String modifiedStr = dtf.print(new DateTime(dateForEach));
                // The first match wins, so if two broadcasts share a day, the earlier one in the
                // array is used.
                if (date.equals(modifiedStr)) {
                    jsonObj = arrayResult.getJSONObject(i);
                    break;
                }
            }
            if (jsonObj != null) {
                imageurl = jsonObj.getString("video_image_url");
                JSONObject objvideoinfo = jsonObj.getJSONObject("vimeo_video_info");
                // Saved before the image loads, so the tap link follows the chosen broadcast even
                // if its bitmap fails.
                saveShowVimeo(context, objvideoinfo.getString("vimeo_id"), objvideoinfo.getString("vimeo_type"));

                AppWidgetTarget target = new AppWidgetTarget(context, R.id.image_show, remoteViews, widgetId) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                    }
                };

                Glide.with(context.getApplicationContext()).asBitmap().load(imageurl).apply(glideOptions).into(target);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void scheduleRefresh(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        int days = Integer.parseInt("1");
        PendingIntent updateIntent = updateIntent(context);

        // Cancelling first removes any earlier alarm with the same PendingIntent, so at most one
        // refresh stays pending for this provider however many widgets call this.
        alarm.cancel(updateIntent);
        // This is the start of tomorrow in the default zone; an update at 15:40 arms the alarm for
        // 00:00 the next day. RTC does not wake the device, so the broadcast may arrive when the
        // device next wakes.
        DateTime dt = new DateTime().plusDays(1).withTimeAtStartOfDay();
        alarm.setExact(AlarmManager.RTC,
                dt.getMillis(), updateIntent);
    }
    //endregion

    //region WIDGET UPDATE

    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // A fresh RemoteViews so nothing from an earlier update carries over; this object and the
        // fields below are what onShowsLoaded later fills and pushes.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.medium_widget);
        this.appWidgetManager = appWidgetManager;
        this.widgetId = appWidgetId;
        this.context = context;

        WidgetLinks.markWidgetInstalled(context);
        remoteViews.setOnClickPendingIntent(R.id.ll_show, createIntent(context, "SHOW_CLICKED"));
        remoteViews.setOnClickPendingIntent(R.id.ll_devos, createIntent(context, "DEVOS_CLICKED"));
        // This first push installs the click handlers at once, before any content; the content
        // follows in a later push.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        cancelAlarm(context);
        // Every update re-arms the alarm, so a refresh started by the alarm schedules the next
        // day's refresh.
        scheduleRefresh(context);

        // The result comes back through onShowsLoaded on this same instance.
        WidgetRegistry.fetchShows(context, this);
    }
    //endregion
}
