package app.util;

import app.analytics.UserAgentInterceptor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Configures the player's HTTP clients: each sends the session's user agent.
 */
public final class OkHttpConfig {

  private OkHttpConfig() {
  }

  public static OkHttpClient.Builder configure(OkHttpClient.Builder builder) {
    // A builder that already has a UserAgentInterceptor is returned unchanged, so configuring it
    // twice adds no second interceptor.
    for (Interceptor interceptor : builder.interceptors()) {
      if (interceptor instanceof UserAgentInterceptor) {
        return builder;
      }
    }
    return builder.addInterceptor(new UserAgentInterceptor());
  }
}
