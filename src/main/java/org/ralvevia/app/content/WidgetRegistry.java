/*
 * Requests today's home content from the content API and hands the parsed JSON body to a
 * ResultListener. fetchShows builds a GET URL carrying the date, queues it on the shared
 * RequestManager queue and returns at once. parseNetworkResponse records the HTTP status in the
 * static responseCode before Volley delivers onResponse. onResponse passes the body on with code 1
 * only for status 200 or 201. Failures of any kind are logged and the listener is not called.
 */
package org.ralvevia.app.content;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class WidgetRegistry{

    private static RequestManager requestManager;
    private static RequestQueue requestQueue;
    private static String TAG = "get_shows";
    /**
     * Holds the status recorded in parseNetworkResponse(); the success callback forwards results
     * only when it is 200 or 201.
     */
    private static int responseCode;

    public static void fetchShows(Context context, ResultListener listener) {
        try {
            requestManager = RequestManager.getInstance();
            requestQueue = requestManager.getRequestQueue();

            Date todaysDate = Calendar.getInstance().getTime();
            // Today's date as zero-padded month/day/year, in ASCII digits whatever the device's
            // locale, becomes the startDate value.
            String sendingDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(todaysDate);

            // The content API's address is the setting content.api.url, by default the live server.
            final String URL = System.getProperty("content.api.url", "https://content.example") + "/api/content/home/getbydate?startDate=" + sendingDate + "&request_source=MobileApp";

            // method 0 is GET
            Request<String> request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A 204 reply, or a body that is not a JSON object, leaves the listener
                    // uncalled; the parse error is logged.
                    if (responseCode == 201 || responseCode == 200) {
                        try {
                            JSONObject results = new JSONObject(response);
                            listener.onShowsLoaded(results, 1);
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse" + e);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, "onErrorResponse" + volleyError);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Each request sends the API key in the sc_apikey header.
                    headers.put("sc_apikey", "YOUR_SC_API_KEY");
                    return headers;
                }
                @Override
                protected Map<String, String> getParams() {
                    // Volley reads these only to build a request body, which a GET does not send;
                    // the query values travel in the URL.
                    Map<String, String> params = new HashMap<>();
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Runs on Volley's worker thread before the success callback is posted, so
                    // onResponse sees this status.
                    responseCode = response.statusCode;
                    return super.parseNetworkResponse(response);
                }
            };

            // Timeout 30000 ms, one retry, backoff multiplier 1: the retry's timeout grows by
            // 30000 × 1 to 60000 ms, so a server that never answers is reported after about 90 s.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1,
                    1));

            requestQueue.add(request);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }
}
