package kr.co.teldero.kpopidol.BTS;

/**
 * Tells PlayerService whether one of the app's screens is in front; the screens report their
 * resume and pause here.
 */
public class AppController {
    /**
     * One flag for all screens; the last resume or pause to run decides it.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
