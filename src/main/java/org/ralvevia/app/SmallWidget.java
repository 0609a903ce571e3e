/*
 * Drives a one-tile home-screen widget that shows either the show of the day or the daily
 * devotional, as chosen per placed widget in SmallWidgetConfigureActivity. onUpdate gives each id
 * its own instance. updateWidget sets titles and the click broadcast, pushes the views, re-arms
 * the refresh alarm for the next day's start, and asks WidgetRegistry for content, which
 * onShowsLoaded consumes. The saved link values, the type flag and the click PendingIntent are all
 * keyed by widget id, so each tile opens its own item. Either content type is drawn into the same
 * image and title views.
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
 * Small Home Screen Widget
 **/
public class SmallWidget extends AppWidgetProvider implements ResultListener {

//region VARIABLES
    private AppWidgetManager appWidgetManager;
    private int widgetId;
    private RemoteViews remoteViews;
    private Context context;
    /**
     * Images are downscaled to 300 by 300 pixels, with the bg_grey drawable shown while loading
     * and after a failure.
     */
    RequestOptions glideOptions = new RequestOptions().override(300, 300).placeholder(R.drawable.bg_grey).error(R.drawable.bg_grey);

//endregion

    //region WIDGET SPECIFIC OVERRIDES............................................................................
    @Override
    public void onUpdate(Context ctxt, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id gets an instance of its own, which keeps that id for its result.
        for (int id : appWidgetIds) {
            new SmallWidget().updateWidget(ctxt, appWidgetManager, id);
        }
    }

    @Override
    public void onEnabled(Context ctxt) {
        // Do nothing
     }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive routes the standard widget broadcasts to the lifecycle methods; the
        // custom actions below are handled only here.
        super.onReceive(context, intent);

        try {
            // Sent by the refresh alarm and by SmallWidgetConfigureActivity after a type is
            // chosen; it redraws every small widget.
            if ("org.ralvevia.app.action.UPDATE".equals(intent.getAction())) {
                refreshWidgets(context);
            } else if (intent.getAction().equals("WIDGET_CLICKED")) {
                // The id travels as the extra set in createIntent; the default 0 applies only if
                // that extra is absent.
                final int appWidgetId = intent.getIntExtra("APPWIDGET_ID", 0);
                Intent intent1;
                // The branch follows the type stored for this id; an id never configured counts as
                // a show tile, the default in isShowWidget.
                if (SmallWidgetConfigureActivity.isShowWidget(context, appWidgetId)) {
                    // Keys carry the widget id as a suffix: widget 42 reads
                    // PREF_SMALL_SHOW_VIMEO_ID42, which saveShowVimeo wrote for that same id.
                    String url = WidgetLinks.showUrl(getPref(context, "PREF_SMALL_SHOW_VIMEO_ID" + appWidgetId), getPref(context, "PREF_SMALL_SHOW_VIMEO_TYPE" + appWidgetId));
                    intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    String url = WidgetLinks.devoUrl(getPref(context, "PREF_SMALL_DEVOS_ID" + appWidgetId));
                    intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                // Applied for both branches, because a receiver's Context needs NEW_TASK to start
                // an activity.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
        } catch (Exception e) { Log.e("mye", "Exception" + e);
        }
    }

    /**
     * Only the shared alarm is handled on removal; the per-id keys of removed widgets stay in the
     * preferences file.
     */
    @Override
    public void onDeleted(Context context, int[] bookingWidgetIds) {
        // Stop the daily refresh when a widget is removed
        // and it was the last one
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass())).length == 0) {
            cancelAlarm(context);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        cancelAlarm(context);
    }
    //endregion

    //region HELPERS
    private PendingIntent updateIntent(Context context) {
        // This provider's component differs from the medium one, so its refresh alarm is separate.
        // Within this class, the fixed action and request code 0 make every call match the same
        // alarm.
        Intent intentUpdate = new Intent(context, SmallWidget.class);
        intentUpdate.setAction("org.ralvevia.app.action.UPDATE");
        return PendingIntent.getBroadcast(context, 0 /* no requestCode */,
                intentUpdate, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reads SmallWidget's preferences file, which also holds the widget_type flags; a missing key
     * gives an empty string.
     */
    static String getPref(final Context context, String key){
        SharedPreferences settings = context.getSharedPreferences("org.ralvevia.app.SmallWidget", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Collects every placed small-widget id and reruns onUpdate, so each gets its own instance and
     * a new fetch.
     */
    private void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName())));
    }

    /**
     * Stored per widget id, so two devo tiles keep separate links; apply makes the value visible
     * in-process at once.
     */
    static void saveDevoId(final Context context, String devoId, int id) {
        try {
            SharedPreferences settings = context.getSharedPreferences("org.ralvevia.app.SmallWidget", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = settings.edit();
            editor.putString("PREF_SMALL_DEVOS_ID" + id, devoId);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Id and type go into one edit, both suffixed with the widget id, so they apply as a pair.
     */
    static void saveShowVimeo(final Context context, String showVimeoId, String type, int id) {
        try {
            SharedPreferences settings = context.getSharedPreferences("org.ralvevia.app.SmallWidget", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;
            editor = settings.edit();
            editor.putString("PREF_SMALL_SHOW_VIMEO_ID" + id, showVimeoId);
            editor.putString("PREF_SMALL_SHOW_VIMEO_TYPE" + id, type);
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
            // remoteViews is assigned only in updateWidget, so an instance that has not run it
            // ignores results.
            if (response != null && remoteViews != null) {
                JSONObject objResult = response.getJSONObject("results");
                // Only the section matching this tile's stored type is read; the rest of the
                // response is ignored.
                if (SmallWidgetConfigureActivity.isShowWidget(context, widgetId)) {
                    updateShow(objResult);
                } else {
                    updateDevo(objResult);
                }
                // Pushes the text changes; the bitmap arrives later through the AppWidgetTarget,
                // which pushes the views again.
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelAlarm(Context context) {
        // Any failure getting the alarm service or cancelling is printed and dropped, so the
        // removal path carries on.
        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(updateIntent(context));
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The widget id is the request code because extras do not make PendingIntents distinct. With
     * one shared code, every tile would get the first PendingIntent created, and all taps would
     * carry that tile's APPWIDGET_ID.
     */
    protected PendingIntent createIntent(Context context, final String action, int id) {
        Intent intentClick = new Intent(context, getClass());
        intentClick.putExtra("APPWIDGET_ID", id);
        intentClick.setAction(action);
        return PendingIntent.getBroadcast(context, id, intentClick, PendingIntent.FLAG_IMMUTABLE);
    }
//endregion

    //region HELPERS

    public void updateDevo(JSONObject objResult) {
        try {
            JSONObject objDevo = objResult.getJSONObject("daily_devo");
            // The id is saved before title and image URL are read, so a partial devo object still
            // updates this tile's link.
            saveDevoId(context, objDevo.getString("id"), widgetId);
            String titleForDevo = objDevo.getString("title");
            String imageurl = objDevo.getString("background_image_url");
            // The target sets the bitmap on image_devo in this remoteViews and pushes it for
            // widgetId; the override only delegates to the parent.
            AppWidgetTarget target = new AppWidgetTarget(context, R.id.image_devo, remoteViews, widgetId) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                }
            };

            Glide.with(context.getApplicationContext()).asBitmap().load(imageurl).apply(glideOptions).into(target);
            // The title is set after the load starts; the push at the end of onShowsLoaded carries
            // it.
            remoteViews.setTextViewText(R.id.txt_title_devo, titleForDevo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateShow(JSONObject objResult) {
        try {
            String imageurl;

            // Days are compared as dd-MM-yyyy strings in the device's default zone, so the time of
            // day plays no part.
            DateTimeFormatter dtf = DateTimeFormat.forPattern("dd-MM-yyyy");

            DateTime dt = new DateTime();
            String date = (dtf.print(dt));
            // Joda weeks run Monday to Sunday, so after minusDays(1), dueDateSunday is the Sunday
            // before this week and dueDateFriday is this week's Saturday.
            String dueDateSunday = dtf.print(dt.dayOfWeek().withMinimumValue().minusDays(1));
            String dueDateFriday = dtf.print(dt.dayOfWeek().withMaximumValue().minusDays(1));
            Log.e("widjetRelease", " ");
            // On a Sunday, both values come from tomorrow's week, which makes dueDateSunday today.
            // On Monday to Saturday, it lies in the past and cannot match today.
            if (dt.getDayOfWeek() == DateTimeConstants.SUNDAY) {
                Log.e("widjetRelease1", " ");
                dueDateSunday = dtf.print(dt.plusDays(1).dayOfWeek().withMinimumValue().minusDays(1));
                dueDateFriday = dtf.print(dt.plusDays(1).dayOfWeek().withMaximumValue().minusDays(1));
            }
            Log.e("widjetRel", dueDateSunday);
            Log.e("widjetRel2", dueDateFriday);
            Log.e("widjetRel3", dtf.print(dt));

            JSONArray arr = objResult.getJSONArray("video_broadcasts");
            // With five or fewer broadcasts, a Sunday searches for Monday's date and a Saturday
            // for Friday's; with six or more, today is kept. For example, a Sunday with 3 entries
            // looks for tomorrow.
            if (arr.length() <= 5) {
                if (dueDateSunday.equals(dtf.print(dt))) {
                    Log.e("widjetRelease2", " ");
                    dt = dt.plusDays(1);
                    date = dtf.print(dt);
                } else if (dueDateFriday.equals(dtf.print(dt))) {
                    Log.e("widjetRelease3", " ");
                    dt = dt.minusDays(1);
                    date = dtf.print(dt);
                }
            }

            // Use the broadcast airing on the chosen date, otherwise the first one
            JSONArray arrayResult = objResult.getJSONArray("video_broadcasts");
            // Element 0 is the fallback. An empty array throws JSONException here, caught below,
            // so no show data is saved or drawn.
            JSONObject jsonObj = arrayResult.getJSONObject(0);
            for (int i = 0; i < arrayResult.length(); i++) {
                Log.e("widjetFor", " ");

                String dateForEach = arrayResult.getJSONObject(i).getString("live_date");

                // The ISO-8601 live_date is parsed into the default zone and reduced to its day;
                // any other format throws IllegalArgumentException, which reaches onShowsLoaded's
                // catch and skips its push.
                String modifiedStr = dtf.print(new DateTime(dateForEach));
                if (date.equals(modifiedStr)) {
                    jsonObj = arrayResult.getJSONObject(i);
                    break;
                }
            }
            if (jsonObj != null) {
                imageurl = jsonObj.getString("video_image_url");
                JSONObject objvideoinfo = jsonObj.getJSONObject("vimeo_video_info");
                // Saved before the image loads, so the tap link matches the chosen broadcast even
                // if the bitmap fails.
                saveShowVimeo(context, objvideoinfo.getString("vimeo_id"), objvideoinfo.getString("vimeo_type"), widgetId);
                // Show artwork goes into image_devo, the tile's only image view.
                AppWidgetTarget target = new AppWidgetTarget(context, R.id.image_devo, remoteViews, widgetId) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                    }
                };

                Glide.with(context.getApplicationContext()).asBitmap().load(imageurl).apply(glideOptions).into(target);
                // The devo title view is blanked, so a show tile carries only artwork plus the
                // fixed title and subtitle from updateWidget.
                remoteViews.setTextViewText(R.id.txt_title_devo, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any pending refresh with the same PendingIntent, then arms one exact alarm, so one
     * refresh stays pending for this provider.
     */
    public void scheduleRefresh(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent updateIntent = updateIntent(context);

        alarm.cancel(updateIntent);
        // This is the start of tomorrow in the default zone, so a call at 09:10 sets 00:00 the
        // next day. RTC does not wake the device, so the broadcast may come later.
        DateTime dt = new DateTime().plusDays(1).withTimeAtStartOfDay();
        alarm.setExact(AlarmManager.RTC,
                dt.getMillis(), updateIntent);
    }
//endregion

//region WIDGET UPDATE
    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            // A fresh RemoteViews per update; it and the fields below are what onShowsLoaded later
            // fills and pushes.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.small_widget);
            this.appWidgetManager = appWidgetManager;
            this.widgetId = appWidgetId;
            this.context = context;

        WidgetLinks.markWidgetInstalled(context);
        // One click target covers the whole tile and carries this widget's id.
        remoteViews.setOnClickPendingIntent(R.id.ll_small_widget, createIntent(context, "WIDGET_CLICKED", appWidgetId));
        // The titles depend only on the stored type, so they appear in the first push, before any
        // content arrives.
        if (SmallWidgetConfigureActivity.isShowWidget(context, appWidgetId)) {
            remoteViews.setTextViewText(R.id.txt_title, "Today's Show");
            remoteViews.setTextViewText(R.id.txt_subtitle, "Watch Now");
        } else {
            remoteViews.setTextViewText(R.id.txt_title, "Today's Devo");
            remoteViews.setTextViewText(R.id.txt_subtitle, "Read Now");
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        cancelAlarm(context);
        scheduleRefresh(context);

        // The fields set above let onShowsLoaded on this instance write into the right tile.
        WidgetRegistry.fetchShows(context, this);
    }
    //endregion
}
