/*
 * Runs playback as a foreground service and mirrors the player's state into a MediaSession and a
 * media-style notification. A bound client first calls PlayerBinder.createPlayer, which attaches
 * PlayerListener. Each start, pause, resume, finish or error event then updates the session's
 * playback state and rebuilds the notification. The notification's buttons are PendingIntents back
 * to this service, and onStartCommand dispatches their ACTION extra through the session's
 * transport controls (which reach SessionCallback) or as direct seeks on the player. startTrack
 * sets the session metadata and starts a PosterLoader, whose onArtworkLoaded adds the artwork and
 * reposts the notification.
 */
package org.ralvevia.app.vimeo_player.vimeo_player;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.FrameLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.analytics.MediaInfo;
import app.analytics.PlayerEventListener;
import app.analytics.VideoPlayerController;

import org.ralvevia.app.R;

public class BackgroundAudioService extends Service implements PosterLoader.ArtworkListener {

    private MediaSessionCompat mediaSession;
    /**
     * Null until a client calls createPlayer and again after stopPlayback, which is why most
     * methods check it first.
     */
    private VideoPlayerController player;
    private PlayerListener playerListener = new PlayerListener();
    /**
     * Reused across updates, so a state without its own case in setPlaybackAction keeps the
     * actions set last.
     */
    private PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
    /**
     * The loader for the current track only; startTrack cancels any earlier one.
     */
    private PosterLoader artworkTask;

    private PlayerBinder binder = new PlayerBinder();

    private void setPlaybackAction(int state) {
        try {
            // 2 and 3 are PlaybackStateCompat.STATE_PAUSED and STATE_PLAYING: a paused session
            // offers only play, a playing one only pause.
            switch (state) {
                case 2: {
                    playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY);
                    break;
                }
                case 3: {
                    playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePlaybackState(int state) {
        try {
            if (player != null) {
                // Position comes from the player's progress position, and the playback speed is
                // fixed at 1.
                playbackStateBuilder.setState(state, player.getProgressPosition(), 1);
                setPlaybackAction(state);
                mediaSession.setPlaybackState(playbackStateBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification() {
        try {
            // Nothing is posted until a session, its controller and a player all exist.
            if (mediaSession == null || mediaSession.getController() == null || player == null) return;
            MediaMetadataCompat metadata = mediaSession.getController().getMetadata();
            Bitmap artwork = null;
            // Null until onArtworkLoaded has stored a bitmap, so the first notification for a
            // track has no large icon.
            if (metadata != null) artwork = metadata.getDescription().getIconBitmap();

            // The channel id must match the channel created in onCreate.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Jmm Player");
            NotificationBuilder.buildNotification(builder, player.getContext(), player.getCurrentSource(), artwork);
            builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()));

            //back action
            Intent intentSeekBack = new Intent(this, BackgroundAudioService.class);
            intentSeekBack.putExtra("ACTION", "ACTION_SEEK_BACK");
            // PendingIntent equality ignores extras, so each button needs its own request code (2
            // to 5 here, 0 and 1 in NotificationBuilder). FLAG_UPDATE_CURRENT then replaces the
            // stored ACTION extra.
            PendingIntent pendingIntentSeekBack = PendingIntent.getService(this, 4, intentSeekBack, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.rewind, "Seek Back", pendingIntentSeekBack);

            //pause action
            if (mediaSession.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                Intent intentPause = new Intent(this, BackgroundAudioService.class);
                intentPause.putExtra("ACTION", "ACTION_PAUSE");
                PendingIntent pendingIntentPause = PendingIntent.getService(this, 2, intentPause, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(R.drawable.pause, "Pause", pendingIntentPause);
            }

            //play action
            if (mediaSession.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                Intent intentPlay = new Intent(this, BackgroundAudioService.class);
                intentPlay.putExtra("ACTION", "ACTION_PLAY");
                PendingIntent pendingIntentPlay = PendingIntent.getService(this, 3, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(R.drawable.play, "Play", pendingIntentPlay);
            }

            //forward action
            Intent intentSeekNext = new Intent(this, BackgroundAudioService.class);
            intentSeekNext.putExtra("ACTION", "ACTION_SEEK_NEXT");
            PendingIntent pendingIntentSeekNext = PendingIntent.getService(this, 5, intentSeekNext, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.forward, "Seek Next", pendingIntentSeekNext);

            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // Id 1 is also the startForeground id, so this replaces the foreground notification
            // instead of adding a second one, and stopPlayback cancels it.
            int id = 1;
            notificationManager.notify(id, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTrack(MediaInfo mediaInfo) {
        try {
            // Artist and author are filled with a dash, and the media id is the video id prefixed
            // with id_.
            MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mediaInfo.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mediaInfo.getDescription())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "-")
                    .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, "-")
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaInfo.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, mediaInfo.getDescription())
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "id_" + mediaInfo.getVideoId())
                    .build();
            mediaSession.setMetadata(mediaMetadata);
            // A cancelled AsyncTask skips onPostExecute, so an older, slower download cannot
            // attach its artwork to this track.
            if (artworkTask != null) artworkTask.cancel(true);
            artworkTask = new PosterLoader(this);
            artworkTask.execute(mediaInfo.getThumbnailUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onArtworkLoaded(Bitmap bm) {
        try {
            if (mediaSession == null) return;
            // Starting from the current metadata keeps the title and description, so only the
            // artwork key is added before the notification is rebuilt.
            MediaMetadataCompat currentMetadata = mediaSession.getController().getMetadata();
            MediaMetadataCompat.Builder builder = currentMetadata == null ? new MediaMetadataCompat.Builder() :
                    new MediaMetadataCompat.Builder(currentMetadata);
            MediaMetadataCompat metadata = builder
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bm)
                    .build();
            mediaSession.setMetadata(metadata);
            showNotification();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlayback() {
        try {
            if (player != null) {
                player.stop();
                player.removeListener(playerListener);
                // With the player cleared, later seek commands, session callbacks, state updates
                // and notification rebuilds all do nothing.
                player = null;
            }
            if (artworkTask != null) artworkTask.cancel(true);
            if (mediaSession != null) mediaSession.release();
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // Id 1 is the one used by both startForeground and showNotification.
            notificationManager.cancel(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // While a client is bound the service leaves the foreground state and removes its
        // notification; ACTION_START puts it back.
        stopForeground(true);
        return binder;
    }

    /**
     * Only onPause() and onPlay() reach the player, and only when one exists; the rest defer to
     * the base class.
     */
    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPause() {
            // Reached through the transport controls used in onStartCommand.
            if (player != null) player.pause();
            super.onPause();
        }

        @Override
        public void onPlay() {
            if (player != null) player.resume();
            super.onPlay();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
        }
    }

    //player listener
    private class PlayerListener implements PlayerEventListener {

        @Override
        public void onBufferingStarted() {
        }

        @Override
        public void onFinished() {
            // Each state-changing event updates the session first, so showNotification reads the
            // new state when choosing the play or pause button.
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
            showNotification();
        }

        @Override
        public void onError(Exception exception) {
            updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
            showNotification();
        }

        @Override
        public void onTracksLoaded() {
        }

        @Override
        public void onStarted() {
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            showNotification();
        }

        @Override
        public void onBufferingFinished() {
        }

        @Override
        public void onSeeked(long position) {
        }

        @Override
        public void onSubtitleChanged(int index) {
        }

        @Override
        public void onResumed() {
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            showNotification();
        }

        @Override
        public void onPaused() {
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            showNotification();
        }

        @Override
        public void onBackPressed() {
        }

        @Override
        public void onCastStateChanged(boolean flag) {
        }

        @Override
        public void onLoaded() {
        }

        @Override
        public void onFullscreenChanged(boolean flag) {
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onProgress(long position) {
        }

    }

    //player binder
    class PlayerBinder extends Binder {

        public VideoPlayerController createPlayer(Activity activity, FrameLayout playerFrame) {
            // Replaces the player that every other method reads; the listener keeps the session
            // and notification following its events.
            player = new VideoPlayerController(activity, playerFrame);
            player.addListener(playerListener);
            return player;
        }

    }

    //on create
    @Override
    public void onCreate() {
        try {
            // From API 26 notifications post to a channel, which must exist before the first one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager.class).createNotificationChannel(
                        new NotificationChannel("Jmm Player", "Jmm Player", NotificationManager.IMPORTANCE_LOW));
            }
            // onStartCommand reads this session unconditionally, so it must be created here before
            // any start command arrives.
            mediaSession = new MediaSessionCompat(this, getClass().getSimpleName());
            mediaSession.setCallback(new SessionCallback());
            // The session must be active to receive transport commands and media buttons.
            mediaSession.setActive(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //on destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
    }

    //on task removed
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    //on start command
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Every command intent, including those from notification buttons, must carry an ACTION
        // extra naming one of the cases below. An unlisted value only refreshes the notification.
        String actionString = intent.getStringExtra("ACTION");
        MediaControllerCompat.TransportControls controls = mediaSession.getController().getTransportControls();
        switch (actionString) {
            case "ACTION_START":
                // The player must already exist from createPlayer; its current source supplies the
                // title and description.
                final MediaInfo mediaInfo = player.getCurrentSource();
                if (mediaInfo != null) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(BackgroundAudioService.this, "Jmm Player");
                    builder
                            .setContentTitle(mediaInfo.getTitle())
                            .setContentText(mediaInfo.getDescription())
                            .setSmallIcon(R.mipmap.icon)
                            .setSubText("SubText")
                            .setCategory("Category")
                            .setContentText(mediaInfo.getDescription());
                    final Notification notification = builder.build();
                    // Goes foreground at once with a plain notification. The media-style one from
                    // showNotification and onArtworkLoaded later replaces it under the same id 1.
                    startForeground(1, notification);
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                    startTrack(mediaInfo);
                } else {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(BackgroundAudioService.this, "Jmm Player");
                    builder
                            .setContentTitle("")
                            .setContentText("")
                            .setSmallIcon(R.mipmap.icon)
                            .setSubText("SubText")
                            .setCategory("Category")
                            .setContentText("");
                    final Notification notification = builder.build();
                    startForeground(1, notification);
                }
                break;

            case "ACTION_PLAY":
                // The controls route to SessionCallback, which resumes or pauses the player. The
                // session state is set here as well, so the notification shows the right button
                // straight away.
                controls.play();
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                break;

            case "ACTION_PAUSE":
                controls.pause();
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                break;

            case "ACTION_STOP":
                // SessionCallback does not override onStop, so this only marks the session
                // stopped.
                controls.stop();
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                break;

            case "ACTION_SEEK_BACK":
                if (player != null) {
                    // Back 15000 ms, clamped at 0: from 9000 ms the target is -6000, so it seeks
                    // to 0; from 40000 ms it seeks to 25000.
                    long seekTime = player.getPosition() - 15000;
                    if (seekTime > 0) player.seekTo(seekTime);
                    else player.seekTo(0);
                }
                break;

            case "ACTION_SEEK_NEXT":
                if (player != null && player.getCurrentSource() != null) {
                    long currentPosition = player.getPosition();
                    // Forward 15000 ms with no upper bound applied here: from 40000 ms it seeks to
                    // 55000.
                    long timeToSeek = currentPosition + 15000;
                    player.seekTo(timeToSeek);
                }
                break;
        }

        // Runs after every command so the buttons follow the new state.
        showNotification();

        // If the system kills the service, it is not recreated until started again.
        return START_NOT_STICKY;
    }
}
