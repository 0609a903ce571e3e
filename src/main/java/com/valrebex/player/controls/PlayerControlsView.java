/*
 * A frame laid over the video player that starts hidden and holds one subtitles button at its
 * bottom end; a click on the button reaches the listener as onSubtitlesClicked. Showing and hiding
 * switch the frame between VISIBLE and GONE and report the change to the listener. getView lets
 * the player treat the frame as an overlay layer.
 */
package com.valrebex.player.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import app.analytics.VideoPlayerController;

import com.valrebex.player.layer.OverlayLayer;

/**
 * The controls laid over the player, with the subtitles button; hidden until shown.
 */
public class PlayerControlsView extends FrameLayout implements OverlayLayer {

  /**
   * Hears what the user does with the controls.
   */
  public interface Listener {

    void onControlsReady();

    void onControlsVisibilityChanged(boolean visible);

    void onContinuousPopupShown(ContinuousPopupView view);

    void onCastButtonStateChanged(boolean reachable, boolean visible);

    void onLiveBadgeChanged(boolean show);

    void onSubtitlesClicked();

    void onBackClicked();

    void onError(Exception e);
  }

  private final Button subtitlesButton;
  /**
   * May stay null; every call to it is guarded, so events that happen before setListener are
   * dropped.
   */
  private Listener listener;
  private LiveEventConfig liveEventConfig;

  /**
   * @param controller the player these controls belong to
   */
  public PlayerControlsView(VideoPlayerController controller, Context context) {
    super(context);
    subtitlesButton = new Button(context);
    subtitlesButton.setText("Subtitles");
    subtitlesButton.setOnClickListener(view -> {
      if (listener != null) {
        listener.onSubtitlesClicked();
      }
    });
    addView(subtitlesButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.END | Gravity.BOTTOM));
    // GONE rather than INVISIBLE, so the hidden controls take no layout space.
    setVisibility(GONE);
  }

  public void setLiveEventConfig(LiveEventConfig config) {
    liveEventConfig = config;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * Shows the controls; with notify, the listener hears of it.
   */
  public void show(boolean notify) {
    setVisibility(VISIBLE);
    // With notify false, show changes the visibility without telling the listener; hide always
    // tells it.
    if (notify && listener != null) {
      listener.onControlsVisibilityChanged(true);
    }
  }

  public void hide() {
    setVisibility(GONE);
    if (listener != null) {
      listener.onControlsVisibilityChanged(false);
    }
  }

  @Override
  public View getView() {
    return this;
  }
}
