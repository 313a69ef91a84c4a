package kr.co.teldero.kpopidol.BTS;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** YouTubeActivity, the big player, as the home screen opens it and hands back to it. */
@RunWith(RobolectricTestRunner.class)
public class BigPlayerTest {
    @Test
    public void aSongRowPlaysInTheBigPlayerAndBackGoesOnInTheMiniPlayer() {
        MainActivity main = HomeRowsTest.launchWithRows();

        HomeRowsTest.item(main, R.id.view_song, 0).findViewById(R.id.bt_music).performClick();
        ActivityController<YouTubeActivity> player = AppHost.openPlayer();
        YouTubeActivity big = player.get();
        assertEquals("Winter Ticket", ((TextView) big.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("NovaSeven - Songs", ((TextView) big.findViewById(R.id.tv_container)).getText().toString());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.backFromPlayer(player);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent handOver = sent.get(sent.size() - 1);
        assertEquals(Constants.OVERLAY_PLAYER_SHOW, handOver.getAction());
        assertEquals("nvS0010hnxQ", handOver.getStringExtra("videoID"));
        assertTrue(handOver.getBooleanExtra("isPlaying", false));
        assertEquals(3000, handOver.getIntExtra("playTime", 0));

        View miniPlayer = main.findViewById(R.id.layout_player);
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        assertEquals("Winter Ticket", ((TextView) miniPlayer.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(R.mipmap.ic_pause, shadowOf(((ImageView) miniPlayer.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());
    }
}
