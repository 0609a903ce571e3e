package com.valrebex.player.layer;

import android.view.View;

/**
 * A layer shown above the video player.
 */
public interface OverlayLayer {

  /**
   * The view placed above the player for this layer.
   */
  View getView();
}
