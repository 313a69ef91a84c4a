package kr.co.teldero.kpopidol.BTS;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does what the device does for the app under Robolectric: creates PlayerService when a screen
 * binds it, follows SplashActivity to MainActivity, and runs the main looper while the stand-in
 * server's answers arrive on background threads.
 */
public final class AppHost {
    /** The launched MainActivity's lifecycle, driven as the system would. */
    public static ActivityController<MainActivity> mainController;
    /** The PlayerService the screens are bound to. */
    public static PlayerService service;

    private AppHost() {
    }

    /** Creates PlayerService and hands its binder to every bindService, as the system would. */
    public static PlayerService startPlayerService() {
        // Registered before any launch, so every later bindService gets this instance's binder.
        PlayerService service = Robolectric.setupService(PlayerService.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
        idle();
        AppHost.service = service;
        return service;
    }

    /** Launches SplashActivity with the given extras and follows it to MainActivity. */
    public static MainActivity launch(Intent extras) {
        startPlayerService();
        Intent splashIntent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (extras != null) splashIntent.putExtras(extras);
        // setup runs create through resume; by then SplashActivity has started MainActivity and
        // finished.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Built from the intent SplashActivity started, so the extras reach MainActivity as they
        // would on a device.
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return mainController.get();
    }

    /**
     * Follows the intent MainActivity last started to the big player: MainActivity pauses, the
     * player comes to the front, MainActivity stops.
     */
    public static ActivityController<YouTubeActivity> openPlayer() {
        idle();
        Intent intent = shadowOf(mainController.get()).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), intent.getComponent().getClassName());
        // As on a device: the caller pauses before the player resumes, and stops only once the
        // player is in front.
        mainController.pause();
        ActivityController<YouTubeActivity> player = Robolectric.buildActivity(YouTubeActivity.class, intent).setup();
        mainController.stop();
        idle();
        return player;
    }

    /** Back from the big player: it finishes and MainActivity comes back to the front. */
    public static void backFromPlayer(ActivityController<YouTubeActivity> player) {
        player.get().onBackPressed();
        // The player pauses before MainActivity comes back, and it is destroyed last, which
        // unbinds it from the service.
        player.pause();
        mainController.restart().resume();
        player.stop().destroy();
        idle();
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive in real time). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // 20 s of wall time, because the answers come from real threads, not the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // A little of the looper's clock too, so layout passes and short delays run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(50);
        }
    }

    /** Runs the main looper until no AsyncTask (data requests, image downloads) is left running. */
    public static void settle() {
        // The platform's AsyncTask pool is a ThreadPoolExecutor, so the cast holds.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        // Waits for three quiet checks in a row, so a task queued by one that is finishing is not
        // missed. It stops after 20 s either way.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The root views of the windows added to the WindowManager. */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The window (not an activity's) that holds a view with this id, or null. */
    public static View window(int id) {
        for (View view : windows())
            if (view.findViewById(id) != null && !(view.getContext() instanceof Activity)) return view;
        return null;
    }

    /** The item view a list shows at this position. */
    public static View row(RecyclerView list, int position) {
        // Throws if no row is laid out at that position; the position must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sends a broadcast and lets the receivers run. */
    public static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    /** The texts of the shown TextViews under root, depth first. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden views and everything under them are left out, and so are empty texts.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
