/*
 * Builds the custom-scheme deep links that widget taps open, and records in a shared preferences
 * group that a widget was added.
 */
package org.ralvevia.app;

import android.content.Context;
import android.content.SharedPreferences;

public final class WidgetLinks {
    public static String devoUrl(String devoId) { return "jmmapp://devo/"+devoId ; }
    public static String showUrl(String vimeoId, String vimeoType) { return "jmmapp://show?vimeoid="+vimeoId + "&vimeoType="+ vimeoType ; }

    /**
     * Called on every widget update; it rewrites the same value each time, so repeated calls
     * change nothing.
     */
    public static void markWidgetInstalled(Context context) {
        try {
              SharedPreferences settings = context.getSharedPreferences("group.org.ralvevia.app", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor;
              editor = settings.edit();
              editor.putString("widget_install", "ADDED");
              editor.apply();
        } catch (Exception e) {
              e.printStackTrace();
        }
    }
}
