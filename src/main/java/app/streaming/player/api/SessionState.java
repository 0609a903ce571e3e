package app.streaming.player.api;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.analytics.SubtitleTrack;
import app.util.OkHttpConfig;
import app.video.model.Video;
import app.video.model.VideoFile;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The session with the video API: its key, the customer, the per-video session ids and the
 * requests for videos and their streams. Its address is the setting video.api.url, by default the
 * live server.
 */
public final class SessionState {

  /**
   * Made lazily under the class lock by getInstance, and never replaced after that.
   */
  private static SessionState instance;

  private String apiKey;
  private final OkHttpClient client =
      OkHttpConfig.configure(new OkHttpClient.Builder()).build();
  /**
   * The video model's subtitle tracks fill the player track they extend from their own JSON
   * fields, so the player track's fields are not read from JSON.
   */
  private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
    @Override
    public boolean shouldSkipField(FieldAttributes field) {
      return field.getDeclaringClass() == SubtitleTrack.class;
    }

    @Override
    public boolean shouldSkipClass(Class<?> type) {
      return false;
    }
  }).create();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Holds one entry per video id asked for, and entries are never removed. Reads and writes happen
   * inside getSessionId's lock.
   */
  private final Map<Long, String> sessionIds = new HashMap<>();
  private String customerId;

  /**
   * Gives the session its API key; with replace false a key already given is kept. The session
   * stays, with any customer named before.
   */
  public static synchronized void initialize(String apiKey, boolean replace) {
    // getInstance() runs first and creates the instance if needed, so instance is non-null on the
    // next line.
    if (getInstance().apiKey == null || replace) {
      instance.apiKey = apiKey;
    }
  }

  /**
   * The session, made without a key when first asked for.
   */
  public static synchronized SessionState getInstance() {
    if (instance == null) {
      instance = new SessionState();
    }
    return instance;
  }

  public synchronized String getSessionId(long videoId) {
    String sessionId = sessionIds.get(videoId);
    if (sessionId == null) {
      // A new random id is made only the first time a video id is asked for. Later calls for the
      // same id return the same string.
      sessionId = UUID.randomUUID().toString();
      sessionIds.put(videoId, sessionId);
    }
    return sessionId;
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  public String getUserId() {
    return customerId;
  }

  /**
   * The SDK's agent, once the session has its key.
   */
  public String getUserAgent() {
    // Stays null until initialize has given a key. On Android 13, for example, it reads
    // "StreamPlayerSDK (Linux; Android 13)".
    return apiKey == null ? null : "StreamPlayerSDK (Linux; Android " + Build.VERSION.RELEASE + ")";
  }

  /**
   * Names the customer the requests are made for, once one is set.
   */
  public String getOttAgent() {
    // A customer id of "42", for example, gives "customer/42".
    return customerId == null ? null : "customer/" + customerId;
  }

  private Request request(String url) {
    return new Request.Builder().url(url).header("Authorization", "Bearer " + apiKey).build();
  }

  private <T> T parse(Response response, Class<T> type) throws IOException {
    // try-with-resources closes the response on success and on failure. A non-2xx answer, such as
    // 403, fails with "HTTP 403" before the body is read.
    try (Response answer = response) {
      if (!answer.isSuccessful()) {
        throw new IOException("HTTP " + answer.code());
      }
      return gson.fromJson(answer.body().charStream(), type);
    }
  }

  /**
   * Asks the video API where a file's stream plays from; blocks, so it runs off the main thread.
   */
  public StreamResponse resolveStream(VideoFile file) throws IOException {
    // A file without a link fails here, before any network call is made.
    if (file.getLinkUrl() == null) {
      throw new IOException("no stream link for " + file);
    }
    return parse(client.newCall(request(file.getLinkUrl())).execute(), StreamResponse.class);
  }

  /**
   * Fetches a video by id; the callback hears on the main thread.
   */
  public void loadVideo(long videoId, final ResultCallback<Video> callback) {
    // The setting is read on every call, so a change takes effect on the next load. For example,
    // base + "/videos/42".
    String base = System.getProperty("video.api.url", "https://api.vhx.example");
    client.newCall(request(base + "/videos/" + videoId)).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // OkHttp calls this on its own thread, so the failure is posted to the main thread.
        mainHandler.post(() -> callback.onFailure(e));
      }

      @Override
      public void onResponse(Call call, Response response) {
        try {
          Video video = parse(response, Video.class);
          mainHandler.post(() -> callback.onSuccess(video));
        } catch (Exception e) {
          mainHandler.post(() -> callback.onFailure(e));
        }
      }
    });
  }
}
