package com.valrebex.player.controls;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The popup the controls show to continue playback.
 */
public class ContinuousPopupView extends FrameLayout {

  /**
   * A plain FrameLayout with no children of its own.
   */
  public ContinuousPopupView(Context context) {
    super(context);
  }
}
