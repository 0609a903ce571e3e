package org.ralvevia.app.content;

import android.content.Context;
import android.util.Log;

import f.a.b.e_2;
import f.a.b.k_2;
import f.a.b.m_2;
import f.a.b.n_2;
import f.a.b.o;
import f.a.b.t;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds and queues the home content request for today's date; the result reaches the
 * ResultListener asynchronously.
 */
public class WidgetRegistry{

    private static RequestManager requestManager;
    private static n_2 requestQueue;
    private static String TAG = "get_shows";
    /**
     * Holds the status recorded in V(); the success callback forwards results only when it is 200
     * or 201.
     */
    private static int responseCode;

    public static void fetchShows(Context context, ResultListener listener) {
        try {
            requestManager = RequestManager.getInstance();
            requestQueue = requestManager.getRequestQueue();

            Date todaysDate = Calendar.getInstance().getTime();
            // Today's date as zero-padded month/day/year, formatted with the device's default
            // locale, becomes the startDate value.
            String sendingDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(todaysDate);

            final String URL = "https://content.example/api/content/home/getbydate?startDate=" + sendingDate + "&request_source=MobileApp";

            // method 0 is GET
            m_2<String> request = new f.a.b.w.n_2(0, URL, new o.b<String>() {
                @Override
                public void a(String response) {
                    // Any other status, or a body that fails to parse as JSON, leaves the listener
                    // uncalled.
                    if (responseCode == 201 || responseCode == 200) {
                        try {
                            JSONObject results = new JSONObject(response);
                            listener.onShowsLoaded(results, 1);
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse" + e);
                        }
                    }
                }
            }, new o.a() {
                @Override
                public void a(t volleyError) {
                    // Errors are only logged; the listener gets no callback.
                    Log.e(TAG, "onErrorResponse" + volleyError);
                }
            }) {
                @Override
                public Map<String, String> C() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("sc_apikey", "YOUR_SC_API_KEY");
                    return headers;
                }
                @Override
                protected Map<String, String> E() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }

                @Override
                protected o<String> V(k_2 response) {
                    // Record the status before delegating so the success callback above can check
                    // it.
                    responseCode = response.a;
                    return super.V(response);
                }
            };

            request.a0(new e_2(
                    30000,
                    1,
                    1));

            requestQueue.a(request);
        } catch (Exception e) {
            // A failure while building or queueing the request is logged and the listener is never
            // called.
            Log.e(TAG, "" + e);
        }
    }
}
