/*
 * Stand-in for the playback analytics SDK's ExoPlayer monitor (the SDK is not served by Maven
 * Central and its collector cannot be reached from here): it holds what the player tells it about
 * the player, the video, the screen and the view while it monitors. Only the members the player calls.
 */
package com.mux.stats.sdk.muxstats;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.mux.stats.sdk.core.model.CustomerPlayerData;
import com.mux.stats.sdk.core.model.CustomerVideoData;

public class MuxStatsExoPlayer {

    private ExoPlayer player;
    private final String playerName;
    private final CustomerPlayerData playerData;
    private final CustomerVideoData videoData;
    private int screenWidth;
    private int screenHeight;
    private View playerView;
    private int streamType = -1;

    /**
     * Reports nothing. The SDK's monitor listens to the player and sends its playback data.
     */
    public MuxStatsExoPlayer(Context context, ExoPlayer player, String playerName,
            CustomerPlayerData playerData, CustomerVideoData videoData) {
        this.player = player;
        this.playerName = playerName;
        this.playerData = playerData;
        this.videoData = videoData;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setPlayerView(View view) {
        playerView = view;
    }

    public void setStreamType(int type) {
        streamType = type;
    }

    /** Stops monitoring the player. */
    public void release() {
        player = null;
        playerView = null;
    }
}
