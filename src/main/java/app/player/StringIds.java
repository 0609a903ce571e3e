package app.player;

/**
 * Defines well known string resource ids.
 */
public final class StringIds
{
    /*
     *  Name the player gives itself in its user agent.
     */
    public static final int userAgent = R.string.user_agent;
}
