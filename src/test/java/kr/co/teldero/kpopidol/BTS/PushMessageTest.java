/*
 * Tests feed a RemoteMessage to the Firebase messaging service and check the notification it posts
 * under id 0. The intent that notification opens is then passed to AppHost.launch to see what
 * MainActivity plays. notify builds the data map, checks the shown title and text, including the
 * fallback for a data-only message, and returns the saved SplashActivity intent. As the tests
 * show, type "0" opens the player at once with a Songs container, and type "1" waits until the
 * album row has loaded.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import kr.co.teldero.kpopidol.BTS.Firebase.CustomFirebaseMessagingService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A push message's notification, and MainActivity playing what it names. */
public class PushMessageTest extends AppTestBase {
    static Intent notify(String videoID, String title, String type) {
        // By default the shown title is a fixed line and the body is the song title.
        return notify(videoID, title, type, "New from NovaSeven", title);
    }

    /** A message with this notification title and body (both null for a data-only message). */
    static Intent notify(String videoID, String title, String type, String shownTitle, String shownText) {
        // All values are sent as strings, including type, which the opened intent carries as an
        // int.
        Map<String, String> data = new HashMap<>();
        data.put("videoID", videoID);
        data.put("artist", "NovaSeven");
        data.put("title", title);
        data.put("type", type);
        Robolectric.setupService(CustomFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("sender", data, shownTitle, shownText));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Every message is read back from id 0. The second-message test shows that a later post
        // replaces the earlier one with its own extras.
        Notification notification = shadowOf(manager).getNotification(0);
        // For a data-only message the notification falls back to the song title as its title and
        // the artist as its text.
        assertEquals(shownTitle == null ? title : shownTitle, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(shownText == null ? "NovaSeven" : shownText, notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification opens SplashActivity, not MainActivity. The returned intent is what the
        // tests launch MainActivity with.
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        return opens;
    }

    @Test
    public void aSongMessageOpensTheBigPlayerOnThatSong() {
        Intent opens = notify("nvS00425tMd", "Paper Moon", "0");

        // For a song message the big player starts during launch. Its container is artist plus
        // "Songs", and its image is the hqdefault thumbnail built from the video id.
        MainActivity main = AppHost.launch(opens);

        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("nvS00425tMd", player.getStringExtra("videoID"));
        assertEquals("Paper Moon", player.getStringExtra("title"));
        assertEquals("NovaSeven - Songs", player.getStringExtra("container"));
        assertEquals("https://i.ytimg.com/vi/nvS00425tMd/hqdefault.jpg", player.getStringExtra("imgPath"));
    }

    @Test
    public void aSecondMessageOpensItsOwnVideo() {
        notify("nvS00425tMd", "Paper Moon", "0");
        Intent opens = notify("nvT0002L9DU", "Road Trip Episode 2", "5");

        assertEquals("nvT0002L9DU", opens.getStringExtra("videoID"));
        assertEquals("Road Trip Episode 2", opens.getStringExtra("title"));
        // The type sent as the string "5" arrives as the int 5.
        assertEquals(5, opens.getIntExtra("type", -1));
    }

    @Test
    public void aDataOnlyMessageShowsItsTitleAndArtist() {
        Intent opens = notify("nvS00425tMd", "Paper Moon", "0", null, null);
        assertEquals("nvS00425tMd", opens.getStringExtra("videoID"));
    }

    @Test
    public void anAlbumMessageWaitsForTheAlbumRow() {
        Intent opens = notify("nvA0002GhPq", "Night Bus", "1");

        final MainActivity main = AppHost.launch(opens);
        // An album message starts nothing at launch.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The player starts only after the main fragment holds album data and one more second of
        // looper time has run. Its container is then artist plus "Albums".
        AppHost.waitFor("album row", () -> main.mMainFragment.getAlbumDataList() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals("nvA0002GhPq", player.getStringExtra("videoID"));
        assertEquals("NovaSeven - Albums", player.getStringExtra("container"));
    }
}
