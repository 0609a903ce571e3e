/*
 * Runs the whole app once under Robolectric and prints each step instead of asserting anything. It
 * starts MainApplication, lists the React modules and views its packages create, and keeps the
 * MediaCrypto module and the last view manager for later steps. Then it encrypts and decrypts a
 * small file, shows and dismisses the cast chooser, and places both widgets against a local
 * content server. Finally it plays a stream from a local video server through a VideoPlayer view
 * while gathering the analytics pixels sent. Later steps use the objects found in the first loop,
 * so that loop must run first.
 */
package org.ralvevia.app;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import app.analytics.Servers;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.mitato.MediaCryptoModule;
import com.valrebex.player.controls.mediaroute.DialogFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.ralvevia.app.vimeo_player.vimeo_player.BackgroundAudioService;
import org.ralvevia.app.vimeo_player.vimeo_player.VimeoPlayerView;
import org.ralvevia.app.vimeo_player.vimeo_player.VimeoPlayerViewTest;
import org.ralvevia.app.vimeo_player.vimeo_player.VimeoPlayerWrapperManager;

import videoapi.VideoApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric and prints what it does (README: "Start the app").
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + application.getClass().getName());

        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        MediaCryptoModule mediaCrypto = null;
        VimeoPlayerWrapperManager videoPlayer = null;
        // The two variables stay null unless these loops find them, and the later steps call
        // methods on both.
        for (ReactPackage reactPackage : application.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                System.out.println("React Native module: " + module.getName());
                if (module instanceof MediaCryptoModule) {
                    mediaCrypto = (MediaCryptoModule) module;
                }
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                System.out.println("React Native view: " + manager.getName());
                // Each view manager is cast to VimeoPlayerWrapperManager, and the last one is kept
                // for playback.
                videoPlayer = (VimeoPlayerWrapperManager) manager;
            }
        }

        File video = new File(application.getFilesDir(), "sample.mp4");
        // Ten ASCII digits, so the printed contents before and after encryption stay readable.
        Files.write(video.toPath(), "0123456789".getBytes());
        // One Promise serves both calls; on resolve it also lists the folder, showing which files
        // each call left.
        Promise printing = new Promise() {
            @Override
            public void resolve(Object value) {
                System.out.println("  resolved " + value + "; folder now holds " + String.join(", ", video.getParentFile().list()));
            }

            @Override
            public void reject(String code, String message) {
                System.out.println("  rejected " + code + ": " + message);
            }

            @Override
            public void reject(Throwable throwable) {
                System.out.println("  rejected " + throwable);
            }
        };
        System.out.println("MediaCrypto.encrypt(sample.mp4):");
        mediaCrypto.encrypt(video.getPath(), printing);
        // Reading sample.dat right after encrypt relies on the file having been written by the
        // time the call returns.
        File encrypted = new File(video.getParentFile(), "sample.dat");
        System.out.println("  sample.dat holds " + new String(Files.readAllBytes(encrypted.toPath())));
        System.out.println("MediaCrypto.decrypt(sample.dat):");
        mediaCrypto.decrypt(encrypted.getPath(), printing);
        // Shows what decrypt wrote back into sample.mp4.
        System.out.println("  sample.mp4 holds " + new String(Files.readAllBytes(video.toPath())));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogFragment chooser = DialogFactory.create(dialog -> System.out.println("  cast chooser dismissed"))
                .onCreateChooserDialogFragment();
        chooser.show(activity.getSupportFragmentManager(), "route");
        // Same show, run-transactions and dismiss sequence as in DialogFactoryTest, so the
        // dismissal message prints once the looper idles.
        activity.getSupportFragmentManager().executePendingTransactions();
        System.out.println("Cast chooser dialog showing: " + chooser.getDialog().isShowing());
        chooser.getDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        File content = new File(application.getCacheDir(), "content");
        // WidgetContent writes its images and content.json here, so the folder must exist first.
        content.mkdirs();
        String today = new DateTime().toString("yyyy-MM-dd'T'10:00:00");
        try (WidgetContent server = new WidgetContent(content, WidgetContent.broadcast(today, "show.png", "76543"))) {
            System.out.println("Content API replacement at " + System.getProperty("content.api.url"));
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
            int medium = widgets.createWidget(MediumWidget.class, R.layout.medium_widget);
            int small = widgets.createWidget(SmallWidget.class, R.layout.small_widget);
            // Waits until the medium widget shows the show and devo images and the unconfigured
            // small widget shows the show image.
            WidgetContent.waitFor(() -> WidgetContent.pixel(widgets.getViewFor(medium), R.id.image_show) == WidgetContent.SHOW
                    && WidgetContent.pixel(widgets.getViewFor(medium), R.id.image_devo) == WidgetContent.DEVO
                    && WidgetContent.pixel(widgets.getViewFor(small), R.id.image_devo) == WidgetContent.SHOW);
            View view = widgets.getViewFor(medium);
            // Masking with 0xFFFFFF drops the alpha byte, so %06X prints only the RGB part of each
            // colour.
            System.out.printf("Medium widget: devo \"%s\", show image #%06X, devo image #%06X%n",
                    ((TextView) view.findViewById(R.id.txt_title_devo)).getText(),
                    WidgetContent.pixel(view, R.id.image_show) & 0xFFFFFF, WidgetContent.pixel(view, R.id.image_devo) & 0xFFFFFF);
            view.findViewById(R.id.ll_show).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  show tapped, opens " + shadowOf(application).getNextStartedActivity().getDataString());
            view = widgets.getViewFor(small);
            System.out.printf("Small widget: \"%s\" / \"%s\", image #%06X%n",
                    ((TextView) view.findViewById(R.id.txt_title)).getText(), ((TextView) view.findViewById(R.id.txt_subtitle)).getText(),
                    WidgetContent.pixel(view, R.id.image_devo) & 0xFFFFFF);
        }

        // React Native's part: a VideoPlayer view in MainActivity plays a stream from 127.0.0.1.
        Path media = Files.createTempDirectory("media");
        VimeoPlayerViewTest.writeStream(media);
        // An empty JSON object as the video server's data file.
        Files.writeString(media.resolve("api.json"), "{}");
        // A plain 16 by 9 PNG served as the poster.
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", media.resolve("poster.png").toFile());
        // Gathers the analytics pixels that are read back in the playback loop.
        var collector = Servers.collector();
        // The device's part, which Robolectric lacks: its Android id and its HTTP agent.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        // Robolectric has no such value, and playback code that reads the agent would otherwise
        // see none.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)");
        try (VideoApiServer server = new VideoApiServer(media.resolve("api.json"))) {
            MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Makes MainActivity the React context's current activity, which the player view
            // created below is built with.
            reactContext.onHostResume(mainActivity);
            List<String> heard = new ArrayList<>();
            // Stands in for the JS side: records each event name so the loop can wait for
            // "complete", and prints the event.
            reactContext.setJSModule(RCTEventEmitter.class, (tag, name, event) -> {
                heard.add(name);
                System.out.println("  JS receives from view " + tag + ": " + name + " " + event);
            });
            // Binding to BackgroundAudioService from MainActivity returns the binder of a real
            // service instance that Robolectric creates.
            shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(mainActivity, BackgroundAudioService.class),
                    Robolectric.buildService(BackgroundAudioService.class).create().get().onBind(new Intent()));
            VimeoPlayerView view = videoPlayer.createViewInstance(new ThemedReactContext(reactContext, mainActivity));
            // Events sent to JS carry this id as their view tag.
            view.setId(7);
            String stream = server.getBaseUrl() + "/media/7.m3u8";
            System.out.println("VideoPlayer view playing " + stream + ":");
            videoPlayer.setVideoUrl(view, JavaOnlyMap.of("title", "Evening Service", "poster", server.getBaseUrl() + "/media/poster.png",
                    "videoUrl", stream));
            List<Map<String, String>> pixels = List.of();
            // At most 2000 rounds, each advancing the main looper 20 ms and sleeping 2 ms of real
            // time so server threads can progress. That is up to 40 s of looper time. The loop
            // stops once JS has heard "complete" and the collector holds an "ended" pixel for this
            // stream.
            for (int i = 0; i < 2000 && !(heard.contains("complete") && pixels.stream().anyMatch(p -> "ended".equals(p.get("name")))); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(2);
                // Keeps only pixels whose current_src is this stream.
                pixels = collector.getPixels().stream().filter(p -> stream.equals(p.get("current_src"))).toList();
            }
            for (Map<String, String> pixel : pixels) {
                System.out.println("  analytics collector received: " + pixel.get("name") + " at " + pixel.get("timecode") + " s");
            }
            videoPlayer.receiveCommand(view, 3, null);
        }
    }
}
