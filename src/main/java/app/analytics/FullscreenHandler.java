/*
 * Base for fullscreen handling, where subclasses implement entering, exiting and the state query.
 * This class holds and notifies the listeners, and keeps the activity through a weak reference so
 * that it does not prevent garbage collection.
 */
package app.analytics;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class FullscreenHandler {
    /**
     * A set, so adding a listener twice registers it once, and notification order is not defined.
     */
    private final Set<FullscreenListener> listeners = new HashSet<>();
    private WeakReference<Activity> activityRef;

    public interface FullscreenListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    public abstract void enterFullscreen();

    public abstract void exitFullscreen();

    public abstract boolean isFullscreen();

    public void addListener(FullscreenListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FullscreenListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(boolean isFullscreen) {
        // Copying first lets a listener add or remove listeners during its own callback.
        List<FullscreenListener> tempListeners = new ArrayList<>(listeners);

        for (FullscreenListener listener : tempListeners) {
            listener.onFullscreenChanged(isFullscreen);
        }
    }

    public void toggleFullscreen() {
        if (isFullscreen()) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        // Null before setActivity is called or after the activity has been collected.
        return activityRef != null ? activityRef.get() : null;
    }

}
