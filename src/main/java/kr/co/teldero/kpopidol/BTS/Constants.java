/*
 * Holds shared constants: the database name and version, the two parts of the cloud address that
 * getCloudQueryURL joins, broadcast action strings, caller IDs and outside links.
 */
package kr.co.teldero.kpopidol.BTS;

public class Constants {
    public static final String DB_NAME = "KPP_DB";
    public static final int DB_VERSION = 7;

    /**
     * The trailing slash lets APP_CLOUD_ID follow directly as a path segment, before the query
     * string that getCloudQueryURL appends.
     */
    public static final String CLOUD_BASE_URL = "https://cloud-server.example/";
    public static final String APP_CLOUD_ID = "kpop_idol";

    public static final String TERMINATE_APP = "kr.co.teldero.kpopidol.BTS.TERMINATE_APP";
    public static final String OVERLAY_PLAYER_SHOW = "kr.co.teldero.kpopidol.BTS.OVERLAY_PLAYER_SHOW";
    public static final String OVERLAY_PLAYER_HIDE = "kr.co.teldero.kpopidol.BTS.OVERLAY_PLAYER_HIDE";
    public static final String NEED_SERVICE_TERMINATE = "kr.co.teldero.kpopidol.BTS.NEED_SERVICE_TERMINATE";

    /**
     * These IDs are public static but not final, so code can reassign them at runtime.
     */
    public static int HOT100_LIST_CALLER_ID = 1001;
    public static int MAIN_ACTIVITY_CALLER_ID = 1000;
    public static int MULTI_LIST_CALLER_ID = 1002;

    public static final String IDOL_TWITTER_URL = "http://bts.ibighit.com/loveyourself_answer/twitter.php";
    public static final String KPOP_APP_ADS_URL = "https://play.google.com/store/apps/details?id=kr.co.teldero.kpopplayer";

    /**
     * Unlike the actions above, this one carries a different package prefix; senders and receivers
     * must use this exact string.
     */
    public static final String PLAYLIST_DATA_UPDATED = "kr.co.teldero.kpopplayer.PLAYLIST_DATA_UPDATED";
}
