/*
 * Covers YouTubeActivity, the big player, opened from MainActivity, and how playback passes
 * between it, the home screen's mini player and the floating overlay window. AppHost.openPlayer
 * returns an ActivityController, so each test can pause, stop, restart and resume the player by
 * hand. The main looper is advanced with idleFor or PlaybackTest.runFor to let clips play and end.
 * Hand-overs are observed through the last broadcast intent, the mini player's views,
 * AppHost.window for the overlay, and the queue and player state read from AppHost.service.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** YouTubeActivity, the big player, as the home screen opens it and hands back to it. */
public class BigPlayerTest extends AppTestBase {
    @Test
    public void aSongRowPlaysInTheBigPlayerAndBackGoesOnInTheMiniPlayer() {
        MainActivity main = HomeRowsTest.launchWithRows();

        HomeRowsTest.item(main, R.id.view_song, 0).findViewById(R.id.bt_music).performClick();
        ActivityController<YouTubeActivity> player = AppHost.openPlayer();
        YouTubeActivity big = player.get();
        assertEquals("Winter Ticket", ((TextView) big.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("NovaSeven - Songs", ((TextView) big.findViewById(R.id.tv_container)).getText().toString());

        // Three seconds of looper time pass before backing out, so the position handed over must
        // be at least 2900 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.backFromPlayer(player);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent handOver = sent.get(sent.size() - 1);
        // The hand-over is the last broadcast, OVERLAY_PLAYER_SHOW. It carries the video id, the
        // playing flag and the play time.
        assertEquals(Constants.OVERLAY_PLAYER_SHOW, handOver.getAction());
        assertEquals("nvS0010hnxQ", handOver.getStringExtra("videoID"));
        assertTrue(handOver.getBooleanExtra("isPlaying", false));
        assertTrue(handOver.getIntExtra("playTime", 0) >= 2900);

        View miniPlayer = main.findViewById(R.id.layout_player);
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        assertEquals("Winter Ticket", ((TextView) miniPlayer.findViewById(R.id.tv_title)).getText().toString());
        // The pause icon means the mini player continued in the playing state.
        assertEquals(R.mipmap.ic_pause, shadowOf(((ImageView) miniPlayer.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theBigPlayerQueuesItsListGoesOnThroughItAndHandsOverToTheFloatingPlayer() {
        // Overlays must be allowed, or stopping the big player adds no floating window to check at
        // the end.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = AppHost.launch(null);
        main.goYTPlayer(0, "nvS00425tMd", "PLnova03", "Paper Moon", "NovaSeven",
                "https://i.ytimg.com/vi/nvS00425tMd/hqdefault.jpg", Constants.HOT100_LIST_CALLER_ID);
        ActivityController<YouTubeActivity> player = AppHost.openPlayer();
        final YouTubeActivity big = player.get();
        final RecyclerView list = big.findViewById(R.id.recycle_music_list);
        final RecyclerView similar = big.findViewById(R.id.recycle_similar_list);
        final ImageView cover = big.findViewById(R.id.iv_albumart);
        AppHost.waitFor("list, similar videos and cover", () -> list.findViewHolderForAdapterPosition(1) != null
                && similar.getAdapter() != null && cover.getDrawable() != null);
        // Started with HOT100_LIST_CALLER_ID, the player shows the container "Idol Player(Songs)"
        // and queues the whole 14-song list, so the list and the service queue have the same
        // count.
        assertEquals("Idol Player(Songs)", ((TextView) big.findViewById(R.id.tv_container)).getText().toString());
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(14, AppHost.service.IGetMusicList().size());
        assertEquals(10, similar.getAdapter().getItemCount());

        String second = ListsTest.title(AppHost.row(list, 1));
        final Drawable firstCover = cover.getDrawable();
        // Tapping row 1 changes the title at once, without idling. The cover changes only when its
        // image has loaded, so the new drawable is awaited by identity against the old one.
        AppHost.row(list, 1).findViewById(R.id.layout_music_item).performClick();
        assertEquals(second, ((TextView) big.findViewById(R.id.tv_title)).getText().toString());
        AppHost.waitFor("the row's cover", () -> cover.getDrawable() != firstCover);

        final Drawable secondCover = cover.getDrawable();
        // 31 s of looper time lets the tapped clip end, and the player moves on to queue index 2,
        // the row after the one tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(AppHost.service.IGetMusicList().get(2).getTitle(), ((TextView) big.findViewById(R.id.tv_title)).getText().toString());
        AppHost.waitFor("the next song's cover", () -> cover.getDrawable() != secondCover);

        // With overlays allowed, stopping shows the floating window layout_topCtl. The first child
        // of its layout_cast must hold the very same Drawable object as the big player's cover.
        player.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View floating = AppHost.window(R.id.layout_topCtl);
        ImageView floatingCover = (ImageView) ((ViewGroup) floating.findViewById(R.id.layout_cast)).getChildAt(0);
        assertSame(cover.getDrawable(), floatingCover.getDrawable());
    }

    @Test
    public void onePlayerPlaysAtATimeAcrossTheHandOversAndTheQueueGoesOnToTheNextSong() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = AppHost.launch(null);
        PlaybackTest.showMiniPlayer(0, 20000, true);
        main.goYTPlayer(0, "nvS00425tMd", "PLnova03", "Paper Moon", "NovaSeven",
                "https://i.ytimg.com/vi/nvS00425tMd/hqdefault.jpg", Constants.HOT100_LIST_CALLER_ID);
        ActivityController<YouTubeActivity> player = AppHost.openPlayer();
        YouTubeActivity big = player.get();
        final RecyclerView list = big.findViewById(R.id.recycle_music_list);
        AppHost.waitFor("the list", () -> list.getAdapter() != null);
        // Opening the big player switched the mini player from playing to the play icon, so only
        // one player is playing.
        assertEquals(R.mipmap.ic_play, PlaybackTest.image(main.findViewById(R.id.iv_play)));

        // The mini player's clip would have ended 10 s in; only the big player's end moves the queue.
        PlaybackTest.runFor(31);
        List<MusicInfoCls> queue = AppHost.service.IGetMusicList();
        // Finds the queue index of the video the big player opened. After 31 s the big player must
        // be showing the entry right after it.
        int playing = 0;
        while (!queue.get(playing).getVideoID().equals("nvS00425tMd")) playing++;
        assertEquals(queue.get(playing + 1).getTitle(), ((TextView) big.findViewById(R.id.tv_title)).getText().toString());

        // Leaving hands the song to the disc; coming back, the disc hands it back.
        ImageView cover = big.findViewById(R.id.iv_albumart);
        player.pause().stop();
        PlaybackTest.runFor(1);
        // After stopping, the service reports state 1 and the big player's cover is left fully
        // opaque.
        assertEquals(1, AppHost.service.IGetPlayerState());
        assertEquals(1f, cover.getAlpha(), 0f);
        player.restart().resume();
        Intent takeBack;
        // Resuming makes the disc start YouTubeActivity again. Other started activities are
        // skipped until that intent turns up, and it is then delivered with newIntent.
        do takeBack = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!YouTubeActivity.class.getName().equals(takeBack.getComponent().getClassName()));
        player.newIntent(takeBack);
        AppHost.idle();
        // After the take-back the floating window is gone, the service reports state 2 and the
        // cover is transparent.
        assertNull(AppHost.window(R.id.layout_topCtl));
        assertEquals(2, AppHost.service.IGetPlayerState());
        assertEquals(0f, cover.getAlpha(), 0f);

        // No disc where the device doesn't allow drawing over other apps.
        ShadowSettings.setCanDrawOverlays(false);
        player.pause().stop();
        PlaybackTest.runFor(1);
        // With overlays forbidden, stopping again adds no floating window.
        assertNull(AppHost.window(R.id.layout_topCtl));
    }
}
