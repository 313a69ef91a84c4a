/*
 * Tests for MainActivity's mini player, PlayerService's queue, and the service's floating windows,
 * which are the disc (layout_topCtl) and the banner (layout_ytp_viewer). showMiniPlayer broadcasts
 * OVERLAY_PLAYER_SHOW with a song from SONGS, and queue() builds MusicInfoCls entries from the
 * same array, so queue positions and mini-player titles line up. runFor advances the main looper's
 * clock, which drives playback time, clip ends and delayed overlay work. leaveWhilePlaying stops
 * MainActivity with overlays allowed so the disc window appears, and floatingButton finds views
 * inside that window. Player states are compared as the numbers IGetPlayerState returns.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's mini player and PlayerService's queue, floating disc and overlay banner. */
public class PlaybackTest extends AppTestBase {
    /**
     * Each entry is {videoID, title}. The index is the song's position in queue() and the song
     * argument to showMiniPlayer.
     */
    static final String[][] SONGS = {{"nvS0001oS5n", "Neon Road"}, {"nvS0002dSAm", "Bright Ocean"},
            {"nvS0003ebpT", "Quiet Parade"}};

    static ArrayList<MusicInfoCls> queue() {
        ArrayList<MusicInfoCls> list = new ArrayList<>();
        for (int i = 0; i < SONGS.length; i++) {
            String thumb = "https://i.ytimg.com/vi/" + SONGS[i][0];
            // The first constructor argument runs 1 to 3, while list positions run 0 to 2.
            list.add(new MusicInfoCls(i + 1, SONGS[i][0], "PLnova01", thumb + "/default.jpg",
                    thumb + "/hqdefault.jpg", SONGS[i][1], "NovaSeven", "Starting Line"));
        }
        return list;
    }

    /** The hand-over the big player and the service send to the mini player. */
    static void showMiniPlayer(int song, int playTime, boolean isPlaying) {
        // The extras mirror what the big player and the service send. playTime is in milliseconds,
        // as the seekMils check in the first test works out.
        Intent intent = new Intent(Constants.OVERLAY_PLAYER_SHOW);
        intent.putExtra("playTime", playTime);
        intent.putExtra("title", SONGS[song][1]);
        intent.putExtra("artist", "NovaSeven");
        intent.putExtra("videoID", SONGS[song][0]);
        intent.putExtra("listID", "PLnova01");
        intent.putExtra("imgPath", "https://i.ytimg.com/vi/" + SONGS[song][0] + "/hqdefault.jpg");
        intent.putExtra("isPlaying", isPlaying);
        AppHost.broadcast(intent);
    }

    static String miniTitle(MainActivity main) {
        return ((TextView) main.findViewById(R.id.layout_player).findViewById(R.id.tv_title)).getText().toString();
    }

    static int image(View view) {
        // Robolectric records which resource a drawable was created from, so icons are compared by
        // resource id, not by pixels.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static void runFor(int seconds) {
        // The looper clock is moved forward by the given seconds, and every delayed post due in
        // that span runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theMiniPlayerPlaysPausesClosesAndOpensTheBigPlayer() {
        MainActivity main = AppHost.launch(null);
        View miniPlayer = main.findViewById(R.id.layout_player);
        assertEquals(View.GONE, miniPlayer.getVisibility());

        // The song starts at 2500 ms and is playing, so the button shows the pause icon.
        showMiniPlayer(0, 2500, true);
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        assertEquals("Neon Road", miniTitle(main));
        assertEquals(R.mipmap.ic_pause, image(main.findViewById(R.id.iv_play)));

        // Each click toggles the icon, from pause to play and back to pause.
        main.findViewById(R.id.iv_play).performClick();
        AppHost.idle();
        assertEquals(R.mipmap.ic_play, image(main.findViewById(R.id.iv_play)));
        main.findViewById(R.id.iv_play).performClick();
        AppHost.idle();
        assertEquals(R.mipmap.ic_pause, image(main.findViewById(R.id.iv_play)));

        runFor(3);
        main.findViewById(R.id.layout_music_info).performClick();
        Intent big = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), big.getComponent().getClassName());
        assertEquals("nvS0001oS5n", big.getStringExtra("videoID"));
        // The song started at 2500 ms and 3 seconds ran, giving 5500 ms. The bound of 5400 leaves
        // 100 ms of margin.
        assertTrue(big.getIntExtra("seekMils", 0) >= 5400);
        assertEquals(1, big.getIntExtra("state", 0));
        // Opening the big player hides the mini player.
        assertEquals(View.GONE, miniPlayer.getVisibility());

        showMiniPlayer(1, 0, true);
        main.findViewById(R.id.iv_exit).performClick();
        AppHost.idle();
        assertEquals(View.GONE, miniPlayer.getVisibility());
    }

    @Test
    public void atTheClipsEndTheMiniPlayerGoesOnByTheRepeatSetting() {
        MainActivity main = AppHost.launch(null);
        CommonAPI settings = new CommonAPI(main);
        // Starting at 25000 ms, each 6-second run is expected to pass the clip's end.
        showMiniPlayer(0, 25000, true);
        // Repeat values 0 and 1 are tried with an empty queue. After each one the loop presses
        // play and re-broadcasts the song, so the next value starts from the same state.
        for (int repeat = 0; repeat < 2; repeat++) {
            // With no queue there is nothing to go on with: the mini player stops.
            settings.setRepeatVal(repeat);
            runFor(6);
            assertEquals("Neon Road", miniTitle(main));
            assertEquals(R.mipmap.ic_play, image(main.findViewById(R.id.iv_play)));
            main.findViewById(R.id.iv_play).performClick();
            AppHost.idle();
            showMiniPlayer(0, 25000, true);
        }

        // The queue gets the three SONGS, with the last one, index 2, as current.
        AppHost.service.ISetMusicList(queue());
        AppHost.service.ISetCurSelIdx(2);
        showMiniPlayer(2, 25000, true);

        // With repeat value 2 the end of the last song keeps that same song playing, with the
        // pause icon still shown.
        settings.setRepeatVal(2);
        runFor(6);
        assertEquals("Quiet Parade", miniTitle(main));
        assertEquals(R.mipmap.ic_pause, image(main.findViewById(R.id.iv_play)));

        // With repeat value 1 the end of the last song, index 2, wraps to index 0, Neon Road.
        settings.setRepeatVal(1);
        runFor(30);
        assertEquals("Neon Road", miniTitle(main));

        // With repeat value 0 and the index forced to 1, the next clip end moves to index 2. A
        // further end at the last song stays there and stops, showing the play icon.
        settings.setRepeatVal(0);
        AppHost.service.ISetCurSelIdx(1);
        runFor(30);
        assertEquals("Quiet Parade", miniTitle(main));
        runFor(30);
        assertEquals("Quiet Parade", miniTitle(main));
        assertEquals(R.mipmap.ic_play, image(main.findViewById(R.id.iv_play)));
    }

    static View floatingButton(int id) {
        // The disc is the overlay window that contains layout_topCtl, and each control is found
        // inside it.
        return AppHost.window(R.id.layout_topCtl).findViewById(id);
    }

    /** Leaves MainActivity while the mini player plays the first song of the queue. */
    static MainActivity leaveWhilePlaying() {
        // Overlays must be allowed before launch, or stopping the activity has no disc to show.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = AppHost.launch(null);
        AppHost.service.ISetMusicList(queue());
        AppHost.service.ISetCurSelIdx(0);
        showMiniPlayer(0, 0, true);
        // Stopping the activity hands playback to the disc window. The mini player's button flips
        // to the play icon.
        AppHost.mainController.pause().stop();
        AppHost.idle();
        assertNotNull(AppHost.window(R.id.layout_topCtl));
        assertEquals(R.mipmap.ic_play, image(main.findViewById(R.id.iv_play)));
        return main;
    }

    @Test
    public void theFloatingDiscsMenuMovesThroughTheQueueAndComingBackShowsTheMiniPlayer() {
        MainActivity main = leaveWhilePlaying();

        // showCustom opens the disc's menu. Two seconds let it finish, after which all seven
        // controls must be visible.
        floatingButton(R.id.showCustom).performClick();
        runFor(2);
        int[] menu = {R.id.layout_player, R.id.bt_exit, R.id.iv_repeat, R.id.iv_ff, R.id.iv_play, R.id.spread, R.id.iv_shuffle};
        for (int id : menu) assertEquals(View.VISIBLE, floatingButton(id).getVisibility());

        // Three forwards from the first song must end on Quiet Parade, the last of three songs, as
        // the mini-player check after resuming shows.
        for (int i = 0; i < 3; i++) floatingButton(R.id.iv_ff).performClick();
        floatingButton(R.id.spread).performClick();
        AppHost.idle();

        // Coming back removes the disc window. The mini player shows the song the disc reached,
        // and the service reports state 2.
        AppHost.mainController.restart().resume();
        AppHost.idle();
        assertNull(AppHost.window(R.id.layout_topCtl));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_player).getVisibility());
        assertEquals("Quiet Parade", miniTitle(main));
        assertEquals(2, AppHost.service.IGetPlayerState());
    }

    @Test
    public void theFloatingDiscCyclesRepeatAndShufflesWithThePlayingSongFirst() {
        MainActivity main = leaveWhilePlaying();
        CommonAPI settings = new CommonAPI(main);
        // One forward moves from Neon Road to Bright Ocean before shuffling starts.
        floatingButton(R.id.iv_ff).performClick();

        // Starting from repeat 0, each click sets (i + 1) % 3, giving 1, 2, 0. The icons shown are
        // all-repeat, one-repeat and all-play.
        int[] repeatImages = {R.mipmap.overlay_all_repeat_btn, R.mipmap.overlay_one_repeat_btn, R.mipmap.overlay_all_play_btn};
        for (int i = 0; i < 3; i++) {
            floatingButton(R.id.iv_repeat).performClick();
            assertEquals((i + 1) % 3, settings.getRepeatVal());
            assertEquals(repeatImages[i], image(floatingButton(R.id.iv_repeat)));
        }

        floatingButton(R.id.iv_shuffle).performClick();
        assertTrue(settings.getShuffleVal());
        List<MusicInfoCls> shuffled = AppHost.service.getShuffleData();
        assertEquals(3, shuffled.size());
        // Turning shuffle on puts the playing song, Bright Ocean, first in the shuffled order.
        assertEquals("Bright Ocean", shuffled.get(0).getTitle());

        // Next in the shuffled order, then shuffle off: next goes on from there in list order.
        floatingButton(R.id.iv_ff).performClick();
        floatingButton(R.id.iv_shuffle).performClick();
        floatingButton(R.id.iv_ff).performClick();
        // The second shuffled entry is either Neon Road or Quiet Parade, and its list index is
        // worked out so the check holds under any shuffle. For example, Quiet Parade at index 2
        // gives (2 + 1) % 3 = 0, so Neon Road is expected.
        int playing = shuffled.get(1).getTitle().equals(SONGS[0][1]) ? 0 : 2;
        AppHost.mainController.restart().resume();
        AppHost.idle();
        assertEquals(SONGS[(playing + 1) % 3][1], miniTitle(main));
    }

    @Test
    public void underShuffleANewListIsShuffledFromThePlayingSong() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = AppHost.launch(null);
        // Shuffle is switched on before the big player opens, so the list it loads is shuffled.
        new CommonAPI(main).setShuffleVal(true);
        main.goYTPlayer(0, "nvS00425tMd", "PLnova03", "Paper Moon", "NovaSeven",
                "https://i.ytimg.com/vi/nvS00425tMd/hqdefault.jpg", Constants.HOT100_LIST_CALLER_ID);
        ActivityController<YouTubeActivity> player = AppHost.openPlayer();
        final RecyclerView list = player.get().findViewById(R.id.recycle_music_list);
        // The shuffle data is read only once the player's list adapter exists.
        AppHost.waitFor("the list", () -> list.getAdapter() != null);
        List<MusicInfoCls> shuffled = AppHost.service.getShuffleData();
        // The song being played heads the shuffled order.
        assertEquals("nvS00425tMd", shuffled.get(0).getVideoID());

        // Stopping the big player brings up the disc. Forward then follows the shuffled order, so
        // the started player carries shuffled entry 1.
        player.pause().stop();
        runFor(1);
        floatingButton(R.id.iv_ff).performClick();
        floatingButton(R.id.layout_player).performClick();
        Intent big = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(shuffled.get(1).getVideoID(), big.getStringExtra("videoID"));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, and the meta state is 0. The event is
        // dispatched straight to the view, with no window input.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theFloatingDiscIsDraggedKeepsItsPlaceAndItsCloseEndsTheApp() {
        MainActivity main = leaveWhilePlaying();
        View cover = floatingButton(R.id.layout_cast);
        // A drag from (100, 100) to (150, 130) moves the window by the difference, 50 and 30.
        touch(cover, MotionEvent.ACTION_DOWN, 100, 100);
        touch(cover, MotionEvent.ACTION_MOVE, 150, 130);
        touch(cover, MotionEvent.ACTION_UP, 150, 130);
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) AppHost.window(R.id.layout_topCtl).getLayoutParams();
        assertEquals(50, place.x);
        assertEquals(30, place.y);

        // Returning and leaving again must recreate the disc at the dragged position, not at a
        // default.
        AppHost.mainController.restart().resume();
        AppHost.mainController.pause().stop();
        AppHost.idle();
        place = (WindowManager.LayoutParams) AppHost.window(R.id.layout_topCtl).getLayoutParams();
        assertEquals(50, place.x);
        assertEquals(30, place.y);

        // Close removes the disc and finishes MainActivity. The last broadcast is TERMINATE_APP,
        // and the x position of 50 is kept in the settings.
        floatingButton(R.id.bt_exit).performClick();
        AppHost.idle();
        assertNull(AppHost.window(R.id.layout_topCtl));
        assertTrue(main.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Constants.TERMINATE_APP, sent.get(sent.size() - 1).getAction());
        assertEquals(50, new CommonAPI(main).getMusicOverlayPosX());
    }

    @Test
    public void theOverlayBannerPlaysOrStaysPausedAndItsCloseHidesTheMiniPlayer() {
        MainActivity main = AppHost.launch(null);
        // The mini player is shown paused before the banner appears.
        showMiniPlayer(0, 0, false);

        // The banner shows the given title and artist, and with false passed the service reports
        // state 2.
        AppHost.service.IShowOverlayPlaler(4000f, "Bright Ocean", "NovaSeven", "nvS0002dSAm", false, 0);
        AppHost.idle();
        View banner = AppHost.window(R.id.layout_ytp_viewer);
        assertTrue(AppHost.texts(banner).containsAll(java.util.Arrays.asList("Bright Ocean", "NovaSeven")));
        assertEquals(2, AppHost.service.IGetPlayerState());

        // The banner's third child holds its buttons. The first one toggles play, moving state 2
        // to 1 with the pause icon, then back to 2.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) banner).getChildAt(2);
        buttons.getChildAt(0).performClick();
        AppHost.idle();
        assertEquals(1, AppHost.service.IGetPlayerState());
        assertEquals(R.mipmap.ic_pause, image(buttons.getChildAt(0)));
        buttons.getChildAt(0).performClick();
        AppHost.idle();
        assertEquals(2, AppHost.service.IGetPlayerState());

        // The second button closes the banner window and also hides the mini player.
        buttons.getChildAt(1).performClick();
        AppHost.idle();
        assertNull(AppHost.window(R.id.layout_ytp_viewer));
        assertEquals(View.GONE, main.findViewById(R.id.layout_player).getVisibility());
    }

    @Test
    public void leavingTheAppHandsTheBannersSongToTheFloatingDiscEachTime() {
        // The service is started with no activity, and the app is marked paused, so it counts as
        // in the background.
        PlayerService service = AppHost.startPlayerService();
        AppController.activityPaused();
        for (int song = 0; song < 2; song++) {
            service.IShowOverlayPlaler(4000f, SONGS[song][1], "NovaSeven", SONGS[song][0], true, 0);
            AppHost.idle();
            // Two seconds after the check there is exactly one window, the disc. The banner's view
            // now sits inside it, so the banner has moved rather than opened a second window.
            service.ICheckNShowFloatingPlayer();
            runFor(2);
            assertEquals(1, AppHost.windows().size());
            assertNotNull(AppHost.window(R.id.layout_topCtl).findViewById(R.id.layout_ytp_viewer));

            // The disc's player area opens the big player on this pass's song. The second pass
            // shows that the newer banner's song replaces the first.
            floatingButton(R.id.layout_player).performClick();
            Intent big = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SONGS[song][0], big.getStringExtra("videoID"));
            assertEquals(SONGS[song][1], big.getStringExtra("title"));
        }
    }

    @Test
    public void theFloatingDiscWaitsForThePlayerToBeReady() {
        // Created without running the looper, so the player's onReady has not come yet.
        PlayerService service = Robolectric.buildService(PlayerService.class).get();
        service.onCreate();
        service.IShowFloatingPlayer(SONGS[0][0], "PLnova01", SONGS[0][1], "NovaSeven", 0f, true, true);
        // Even after idling, no disc window has been added.
        AppHost.idle();
        assertNull(AppHost.window(R.id.layout_topCtl));
    }

    @Test
    public void screenOffPausesTheMiniPlayerAndTheService() {
        MainActivity main = AppHost.launch(null);
        showMiniPlayer(0, 0, true);
        AppHost.service.IShowOverlayPlaler(0f, "Bright Ocean", "NovaSeven", "nvS0002dSAm", true, 0);
        AppHost.idle();
        // A banner shown with true puts the service in state 1.
        assertEquals(1, AppHost.service.IGetPlayerState());

        // A screen-off broadcast alone moves the service to state 2 and switches the mini player
        // to the play icon.
        AppHost.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));

        assertEquals(2, AppHost.service.IGetPlayerState());
        assertEquals(R.mipmap.ic_play, image(main.findViewById(R.id.iv_play)));
    }
}
