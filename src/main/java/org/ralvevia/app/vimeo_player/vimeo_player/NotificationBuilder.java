/*
 * Fills a notification builder for the current video with its title, description and optional
 * artwork. It adds a tap action that returns to MainActivity and a dismiss action that sends
 * ACTION_STOP to BackgroundAudioService. A null video leaves the builder unchanged.
 */
package org.ralvevia.app.vimeo_player.vimeo_player;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import app.analytics.MediaInfo;

import org.ralvevia.app.MainActivity;
import org.ralvevia.app.R;

public class NotificationBuilder {

    public static void buildNotification(NotificationCompat.Builder builder, Context context, MediaInfo video, Bitmap artwork) {
        if (video == null) return;
        Intent intent = new Intent(context, BackgroundAudioService.class);
        intent.putExtra("ACTION", "ACTION_STOP");
        // Request codes 0 here and 1 below differ from the service's 2 to 5, so these
        // PendingIntents are not merged with the button ones.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent returnIntent = new Intent(context, MainActivity.class);
        // An existing MainActivity is brought back with the activities above it cleared, instead
        // of a new instance being started.
        returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent retornPendingIntent = PendingIntent.getActivity(context, 1, returnIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder
                .setContentTitle(video.getTitle())
                .setContentText(video.getDescription())
                .setSubText(video.getDescription())
                .setSmallIcon(R.mipmap.icon)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(retornPendingIntent)
                .setDeleteIntent(pendingIntent)
                .setSound(null)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        if (artwork != null) builder.setLargeIcon(artwork);
    }
}
