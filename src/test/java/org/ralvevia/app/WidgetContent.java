/*
 * Serves a one-day content document and three solid-colour images from a local ContentApiServer.
 * While open, it points widgets at that server through the content.api.url system property. The
 * constructor writes the images and content.json into the given folder, with the strings built by
 * broadcast spliced into the day's list. Tests then use pixel and waitFor to tell, by colour,
 * which image a widget shows once loading is done.
 */
package org.ralvevia.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import contentapi.ContentApiServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The content API replacement serving today's content and its images, for the widget tests.
 */
final class WidgetContent implements AutoCloseable {

    /**
     * Opaque ARGB colours, one per served image, so the first pixel of a loaded bitmap identifies
     * its file.
     */
    static final int SHOW = 0xFFD32F2F;
    static final int DEVO = 0xFF1565C0;
    static final int OTHER = 0xFF2E7D32;

    private final ContentApiServer server;

    WidgetContent(File folder, String... broadcasts) throws IOException {
        image(folder, "show.png", SHOW);
        image(folder, "devo.png", DEVO);
        image(folder, "other.png", OTHER);
        // The content is keyed by today's date as MM/dd/yyyy in the default locale, so a widget
        // asking for another day finds nothing.
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date());
        Path data = folder.toPath().resolve("content.json");
        // The broadcasts are joined with commas into the JSON array, so each must be a complete
        // JSON object; no broadcasts gives an empty list. The devo is always d7, titled "Walk in
        // the light".
        Files.writeString(data, "{\"" + today + "\": {\"daily_devo\": {\"id\": \"d7\", \"title\": \"Walk in the light\","
                + " \"background_image_url\": \"{base}/images/devo.png\"}, \"video_broadcasts\": ["
                + String.join(",", broadcasts) + "]}}");
        server = new ContentApiServer(data);
        // Set only after the server is created; close clears it again.
        System.setProperty("content.api.url", server.getBaseUrl());
    }

    /**
     * Values are inserted without escaping, so none may contain quotes or backslashes. The vimeo
     * type is always live.
     */
    static String broadcast(String liveDate, String image, String vimeoId) {
        return "{\"live_date\": \"" + liveDate + "\", \"video_image_url\": \"{base}/images/" + image + "\","
                + " \"vimeo_video_info\": {\"vimeo_id\": \"" + vimeoId + "\", \"vimeo_type\": \"live\"}}";
    }

    private static void image(File folder, String name, int color) throws IOException {
        // An 8 by 8 image filled entirely with one colour, so any pixel of it gives that colour.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, color);
            }
        }
        ImageIO.write(image, "png", new File(folder, name));
    }

    /** The colour an image view of a widget shows, or 0 while it shows no loaded bitmap. */
    static int pixel(View widget, int imageId) {
        Drawable drawable = ((ImageView) widget.findViewById(imageId)).getDrawable();
        // Any drawable that is not a BitmapDrawable, null included, also gives 0, which matches
        // none of the three colours.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
    }

    /** Runs the main looper until done holds, failing after ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The ten seconds are wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets the server and any loading threads progress between looper
            // runs.
            Thread.sleep(10);
        }
    }

    @Override
    public void close() {
        // Stops the server and then clears the property, so later code does not reach a closed
        // address.
        server.close();
        System.clearProperty("content.api.url");
    }
}
