/*
 * Switches a video player's root layout between its size at construction and a size that fills its
 * parent. It also switches the activity's decor view between its original system UI flags and
 * immersive ones. The constructor records the original flags and layout dimensions, and
 * enterFullscreen and exitFullscreen apply one set or the other, update the fullscreen flag and
 * notify the base class's listeners. The activity is read through the base class's weak reference,
 * so each step returns early once no activity is available.
 */
package app.analytics;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class ActivityFullscreenHandler extends FullscreenHandler {
    private VideoPlayerController videoHost;

    private boolean fullscreen;
    /**
     * Layout width and height of the root layout at construction; these can be MATCH_PARENT or
     * WRAP_CONTENT constants as well as pixel sizes, and exitFullscreen writes them back
     * unchanged.
     */
    private int originalWidth;
    private int originalHeight;

    private int originalUiVisibility;
    private int fullscreenUiVisibility;
    private int originalOrientation;

    public ActivityFullscreenHandler(Activity activity, VideoPlayerController videoHost) {
        this.videoHost = videoHost;
        setActivity(activity);
        // Must run after setActivity, because it reads the activity from the weak reference and
        // records nothing if none is set.
        hideSystemUi();

        originalWidth = videoHost.getRootLayout().getLayoutParams().width;
        originalHeight= videoHost.getRootLayout().getLayoutParams().height;
    }

    private void hideSystemUi() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        originalUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The fullscreen flags are computed and stored here, but the decor view is given back its
        // original flags until enterFullscreen applies them.
        fullscreenUiVisibility = originalUiVisibility |
                // Set the content to appear under System bars, where both are hidden:
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |

                // And then continue to hide these system bars:
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode is added only on API 19 and up, the level that introduced the
            // flag.
            fullscreenUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(originalUiVisibility);
        originalOrientation = activity.getRequestedOrientation();
    }

    private void notifyFullscreenState() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Listeners receive the same fullscreen flag in either orientation.
        boolean isPortrait = (activity.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT);
        if (!isPortrait) {
            notifyListeners(isFullscreen());
        } else {
            notifyListeners(isFullscreen());
        }
    }

    @Override
    public void enterFullscreen() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Set before notifying, so isFullscreen already reports true inside listener callbacks.
        fullscreen = true;

        ViewGroup.LayoutParams params = videoHost.getRootLayout().getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoHost.getRootLayout().setLayoutParams(params);
        activity.getWindow().getDecorView().setSystemUiVisibility(fullscreenUiVisibility);
        notifyFullscreenState();
    }

    @Override
    public void exitFullscreen() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ViewGroup.LayoutParams params = videoHost.getRootLayout().getLayoutParams();
        params.width = originalWidth;
        params.height = originalHeight;
        videoHost.getRootLayout().setLayoutParams(params);
        activity.getWindow().getDecorView().setSystemUiVisibility(originalUiVisibility);
        // Cleared before notifying, so listeners see isFullscreen() as false.
        fullscreen = false;
        notifyFullscreenState();
    }

    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

}
