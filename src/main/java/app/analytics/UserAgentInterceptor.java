/*
 * An OkHttp interceptor that sets the agent headers of each outgoing request from the session
 * state before passing the request down the chain.
 */
package app.analytics;

import app.streaming.player.api.SessionState;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();
    String userAgentToSend;

    // The session's user agent is preferred. If there is no session, or it has none, the JVM's
    // http.agent system property is used.
    userAgentToSend = (SessionState.getInstance() != null) ? SessionState.getInstance().getUserAgent() : null;
    userAgentToSend = (userAgentToSend == null) ? System.getProperty("http.agent") : userAgentToSend;

    Request.Builder newRequestBuilder = request
            .newBuilder()
            .header("User-Agent", userAgentToSend);

    String ottAgentToSend = (SessionState.getInstance()!= null) ? SessionState.getInstance().getOttAgent() : null;

    // X-OTT-Agent is set only when the session supplies one, and header() replaces any value the
    // request already carried.
    if(ottAgentToSend != null)
      newRequestBuilder.header("X-OTT-Agent", ottAgentToSend);

    return chain.proceed(newRequestBuilder.build());
  }
}
