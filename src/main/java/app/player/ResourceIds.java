package app.player;

/**
 * Defines well known Resource ids.
 */
public final class ResourceIds
{
    /*
     *  Player layout ID.
     */
    public static final int playerLayoutId = R.layout.video_player_controller;

    /*
     *  Ad overlay layout ID.
     */
    public static final int adOverlayLayoutId = R.layout.vpaid_player_controller;
}
