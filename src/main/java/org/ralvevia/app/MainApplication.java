package org.ralvevia.app;

import android.app.Application;
import android.content.Context;

import com.caltafen.inappupdate.InAppUpdatePackage;
import com.facebook.react.ReactPackage;
import com.mitato.MediaCryptoPackage;

import org.ralvevia.app.vimeo_player.vimeo_player.VideoPlayerPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static Context appContext;

    /**
     * The application context, for code that runs without one of its own.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, not an activity, so holding it statically keeps no activity
        // alive.
        appContext = getApplicationContext();
    }

    /**
     * The React Native packages that the JavaScript host loads.
     */
    public List<ReactPackage> getPackages() {
        // Every call builds new package instances.
        return Arrays.asList(new MediaCryptoPackage(), new InAppUpdatePackage(), new VideoPlayerPackage());
    }
}
