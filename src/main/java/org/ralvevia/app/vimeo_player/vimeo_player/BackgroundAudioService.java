package org.ralvevia.app.vimeo_player.vimeo_player;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.FrameLayout;

import androidx.core.app.n_2;
import androidx.core.app.q;

import app.analytics.m_2;
import app.analytics.x;
import app.analytics.z;

import org.ralvevia.app.R;

/**
 * Mirrors player events into a media session and a notification with seek and play/pause actions;
 * an activity binds to it to create the player.
 */
public class BackgroundAudioService extends Service implements PosterLoader.ArtworkListener {

    private MediaSessionCompat mediaSession;
    private x player;
    private PlayerListener playerListener = new PlayerListener();
    private PlaybackStateCompat.d_2 playbackStateBuilder = new PlaybackStateCompat.d_2();
    private PosterLoader artworkTask;

    private PlayerBinder binder = new PlayerBinder();

    /**
     * Paused (2) hands ACTION_PLAY to the builder and playing (3) hands ACTION_PAUSE; other states
     * add no action here.
     */
    private void setPlaybackAction(int state) {
        try {
            switch (state) {
                case 2: {
                    playbackStateBuilder.b(PlaybackStateCompat.ACTION_PLAY);
                    break;
                }
                case 3: {
                    playbackStateBuilder.b(PlaybackStateCompat.ACTION_PAUSE);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until createPlayer has run; the builder is reused, so settings from earlier
     * calls carry over.
     */
    private void updatePlaybackState(int state) {
        try {
            if (player != null) {
                playbackStateBuilder.d(state, player.L(), 1);
                setPlaybackAction(state);
                mediaSession.o(playbackStateBuilder.a());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification() {
        try {
            // Needs a session, its controller and a player; otherwise no notification is posted.
            if (mediaSession == null || mediaSession.c() == null || player == null) return;
            MediaMetadataCompat metadata = mediaSession.c().b();
            Bitmap artwork = null;
            if (metadata != null) artwork = metadata.e().b();

            // Same channel id as the foreground notification posted in onStartCommand.
            final n_2.e_2 builder = new n_2.e_2(this, "Jmm Player");
            NotificationBuilder.buildNotification(builder, player.B(), player.G(), artwork);
            builder.I(new androidx.media.j.c_2().s(mediaSession.e()));

            //back action
            Intent intentSeekBack = new Intent(this, BackgroundAudioService.class);
            intentSeekBack.putExtra("ACTION", "ACTION_SEEK_BACK");
            // Request codes 2-5 give each action its own PendingIntent. The intents differ only in
            // extras, so a shared code would let FLAG_UPDATE_CURRENT overwrite another action's
            // extra.
            PendingIntent pendingIntentSeekBack = PendingIntent.getService(this, 4, intentSeekBack, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.a(R.drawable.rewind, "Seek Back", pendingIntentSeekBack);

            //pause action
            if (mediaSession.c().c().g() == PlaybackStateCompat.STATE_PLAYING) {
                Intent intentPause = new Intent(this, BackgroundAudioService.class);
                intentPause.putExtra("ACTION", "ACTION_PAUSE");
                PendingIntent pendingIntentPause = PendingIntent.getService(this, 2, intentPause, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.a(R.drawable.pause, "Pause", pendingIntentPause);
            }

            //play action
            if (mediaSession.c().c().g() == PlaybackStateCompat.STATE_PAUSED) {
                Intent intentPlay = new Intent(this, BackgroundAudioService.class);
                intentPlay.putExtra("ACTION", "ACTION_PLAY");
                PendingIntent pendingIntentPlay = PendingIntent.getService(this, 3, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.a(R.drawable.play, "Play", pendingIntentPlay);
            }

            //forward action
            Intent intentSeekNext = new Intent(this, BackgroundAudioService.class);
            intentSeekNext.putExtra("ACTION", "ACTION_SEEK_NEXT");
            PendingIntent pendingIntentSeekNext = PendingIntent.getService(this, 5, intentSeekNext, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.a(R.drawable.forward, "Seek Next", pendingIntentSeekNext);

            final q notificationManager = q.d(this);
            // Same id 1 as startForeground, so this updates that notification instead of adding a
            // second one.
            int id = 1;
            notificationManager.f(id, builder.c());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text metadata is published at once and artwork loads afterwards. A pending load is cancelled
     * first so an older poster cannot arrive for the new track.
     */
    private void startTrack(m_2 mediaInfo) {
        try {
            MediaMetadataCompat mediaMetadata = new MediaMetadataCompat.b()
                    .e(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mediaInfo.l0())
                    .e(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mediaInfo.h0())
                    .e(MediaMetadataCompat.METADATA_KEY_ARTIST, "-")
                    .e(MediaMetadataCompat.METADATA_KEY_AUTHOR, "-")
                    .e(MediaMetadataCompat.METADATA_KEY_TITLE, mediaInfo.l0())
                    .e(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, mediaInfo.h0())
                    .e(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "id_" + mediaInfo.j0())
                    .a();
            mediaSession.n(mediaMetadata);
            if (artworkTask != null) artworkTask.cancel(true);
            artworkTask = new PosterLoader(this);
            artworkTask.execute(mediaInfo.k0());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onArtworkLoaded(Bitmap bm) {
        try {
            if (mediaSession == null) return;
            // Starts from the current metadata so the title fields survive and only the art
            // changes; bm is null when the download or decode failed.
            MediaMetadataCompat currentMetadata = mediaSession.c().b();
            MediaMetadataCompat.b builder = currentMetadata == null ? new MediaMetadataCompat.b() :
                    new MediaMetadataCompat.b(currentMetadata);
            MediaMetadataCompat metadata = builder
                    .b(MediaMetadataCompat.METADATA_KEY_ART, bm)
                    .a();
            mediaSession.n(metadata);
            showNotification();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also runs from onDestroy. Each step is guarded, so it tolerates a player or session that was
     * never created.
     */
    public void stopPlayback() {
        try {
            if (player != null) {
                player.q0();
                player.Y(playerListener);
            }
            if (mediaSession != null) mediaSession.h();
            final q notificationManager = q.d(this);
            notificationManager.b(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding leaves the foreground state and, because of true, removes its notification.
        stopForeground(true);
        return binder;
    }

    /**
     * Only h() and i() reach the player, and only when one exists; the rest defer to the base
     * class.
     */
    private class SessionCallback extends MediaSessionCompat.b {
        @Override
        public void h() {
            if (player != null) player.S();
            super.h();
        }

        @Override
        public void i() {
            if (player != null) player.T();
            super.i();
        }

        @Override
        public void z() {
            super.z();
        }

        @Override
        public void A() {
            super.A();
        }
    }

    //player listener
    private class PlayerListener implements z {

        @Override
        public void a() {
        }

        @Override
        public void c() {
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
            showNotification();
        }

        @Override
        public void d(Exception exception) {
            updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
            showNotification();
        }

        @Override
        public void e() {
        }

        @Override
        public void f() {
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            showNotification();
        }

        @Override
        public void h() {
        }

        @Override
        public void k(long position) {
        }

        @Override
        public void l(int index) {
        }

        @Override
        public void m() {
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            showNotification();
        }

        @Override
        public void n() {
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            showNotification();
        }

        @Override
        public void o() {
        }

        @Override
        public void p(boolean flag) {
        }

        @Override
        public void q() {
        }

        @Override
        public void r(boolean flag) {
        }

        @Override
        public void t() {
        }

        @Override
        public void u(long position) {
        }

    }

    //player binder
    class PlayerBinder extends Binder {

        /**
         * The service keeps the newest player, so notifications and seek actions act on it.
         */
        public x createPlayer(Activity activity, FrameLayout playerFrame) {
            player = new x(activity, playerFrame);
            player.w(playerListener);
            return player;
        }

    }

    //on create
    @Override
    public void onCreate() {
        try {
            mediaSession = new MediaSessionCompat(this, getClass().getSimpleName());
            mediaSession.k(new SessionCallback());
            mediaSession.j(true);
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
        // Precondition: the intent and its ACTION extra are non-null, since switching on a null
        // String throws NullPointerException.
        String actionString = intent.getStringExtra("ACTION");
        // Requires the session from onCreate.
        MediaControllerCompat.f_2 controls = mediaSession.c().e();
        switch (actionString) {
            case "ACTION_START":
                // Precondition: createPlayer has run, because player is dereferenced here without
                // a check.
                final m_2 mediaInfo = player.G();
                if (mediaInfo != null) {
                    n_2.e_2 builder = new n_2.e_2(BackgroundAudioService.this, "Jmm Player");
                    builder
                            .r(mediaInfo.l0())
                            .q(mediaInfo.h0())
                            .G(R.mipmap.icon)
                            .J("SubText")
                            .l("Category")
                            .q(mediaInfo.h0());
                    final Notification notification = builder.c();
                    startForeground(1, notification);
                    // State is set before startTrack so the notification refresh at the end shows
                    // the pause action.
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                    startTrack(mediaInfo);
                } else {
                    n_2.e_2 builder = new n_2.e_2(BackgroundAudioService.this, "Jmm Player");
                    builder
                            .r("")
                            .q("")
                            .G(R.mipmap.icon)
                            .J("SubText")
                            .l("Category")
                            .q("");
                    final Notification notification = builder.c();
                    startForeground(1, notification);
                }
                break;

            case "ACTION_PLAY":
                controls.b();
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                break;

            case "ACTION_PAUSE":
                controls.a();
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                break;

            case "ACTION_STOP":
                controls.c();
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                break;

            case "ACTION_SEEK_BACK":
                if (player != null) {
                    // Steps back 15000 and clamps at 0: a value of 10000 gives -5000, so it seeks
                    // to 0.
                    long seekTime = player.C() - 15000;
                    if (seekTime > 0) player.Z(seekTime);
                    else player.Z(0);
                }
                break;

            case "ACTION_SEEK_NEXT":
                if (player != null && player.G() != null) {
                    long currentPosition = player.C();
                    // Unlike seek back, the +15000 target is not bounded by any length.
                    long timeToSeek = currentPosition + 15000;
                    player.Z(timeToSeek);
                }
                break;
        }

        // Runs after every action, unknown ones included, so the notification reflects the latest
        // state.
        showNotification();

        // If the process is killed, the system does not recreate the service with a null intent.
        return START_NOT_STICKY;
    }
}
