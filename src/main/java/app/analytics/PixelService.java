/*
 * Retrofit GET for /pixel.gif, sending params as query string.
 */
package app.analytics;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PixelService {
    @GET("/pixel.gif")
    Call<Void> sendPixel(@QueryMap Map<String, Object> params);
}
