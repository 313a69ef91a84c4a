/*
 * Tests the home screen's rows once the app's startup requests have filled them, and what tapping
 * their items opens. launchWithRows is the shared entry point: it launches, then polls until each
 * row in ROWS has a non-empty adapter and the single-video play button is visible. item and text
 * read a bound row through AppHost.row. One test skips the home screen's own requests: it serves
 * HTML tables from a local HttpServer and drives CloudProcessCls directly.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's rows from the stand-in server, and what their items open. */
public class HomeRowsTest extends AppTestBase {
    /**
     * These are the rows launchWithRows waits on. A row missing from this array is not waited for,
     * and reading it afterwards may find it still empty.
     */
    static final int[] ROWS = {R.id.view_artist, R.id.view_album, R.id.view_song, R.id.view_mv,
            R.id.view_choreography, R.id.view_show, R.id.view_tv, R.id.view_news, R.id.view_twitter};

    static MainActivity launchWithRows() {
        final MainActivity main = AppHost.launch(null);
        AppHost.waitFor("home rows", () -> {
            for (int id : ROWS) {
                RecyclerView.Adapter adapter = ((RecyclerView) main.findViewById(id)).getAdapter();
                if (adapter == null || adapter.getItemCount() == 0) return false;
            }
            // Filled adapters alone are not enough: the single-video play button must also be
            // visible before the screen counts as loaded.
            return main.findViewById(R.id.iv_single_mv_play).getVisibility() == View.VISIBLE;
        });
        return main;
    }

    /**
     * Returns the bound item view at a position in the RecyclerView with the given id. The row
     * must already be laid out for that position.
     */
    static View item(MainActivity main, int rowId, int position) {
        return AppHost.row((RecyclerView) main.findViewById(rowId), position);
    }

    static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsHoldTheStandInItemsAndTheBackgroundPlaysTheNewestVideo() {
        MainActivity main = launchWithRows();

        assertEquals("Ruo", text(item(main, R.id.view_artist, 0), R.id.tv_artist));
        assertEquals("Starting Line", text(item(main, R.id.view_album, 0), R.id.tv_album_name));
        assertEquals("[Studio]", text(item(main, R.id.view_album, 0), R.id.tv_album_type));
        assertEquals("Winter Ticket", text(item(main, R.id.view_song, 0), R.id.tv_song_title));
        // The row counts asserted here (30 songs, 5 dance videos, 4 shows, 5 TV clips, 8 news
        // items) are fixed by the answers the app receives at launch.
        assertEquals(30, ((RecyclerView) main.findViewById(R.id.view_song)).getAdapter().getItemCount());
        assertEquals("Harbor Lights (Official MV)", text(item(main, R.id.view_mv, 0), R.id.tv_song_title));
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.view_choreography)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.view_show)).getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.view_tv)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.view_news)).getAdapter().getItemCount());
        assertEquals("Second Sky dance practice video is out now", text(item(main, R.id.view_twitter, 1), R.id.tv_twitter_title));

        // The cover behind the home screen opens YouTubeActivity with Blue Lantern, not with
        // Harbor Lights, the first item of view_mv.
        main.findViewById(R.id.bt_single_mv_cover).performClick();
        AppHost.idle();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("nvM0007hrH4", player.getStringExtra("videoID"));
        assertEquals("Blue Lantern (Official MV)", player.getStringExtra("title"));
    }

    /**
     * Waits for the first member's photo before tapping, then returns the detail dialog's text.
     * Both locale tests check their fields against it.
     */
    static String tapFirstMember(final MainActivity main) {
        AppHost.waitFor("member photo", () ->
                ((ImageView) item(main, R.id.view_artist, 0).findViewById(R.id.iv_albumart)).getDrawable() != null);
        item(main, R.id.view_artist, 0).findViewById(R.id.bt_music).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PopupDetailInfoDlg);
        return ((TextView) dialog.findViewById(R.id.tv_detail_contents)).getText().toString();
    }

    @Test
    public void memberAndLogoOpenTheirDetail() {
        MainActivity main = launchWithRows();

        String detail = tapFirstMember(main);
        // In English the detail starts with the name, real name and birth date lines and ends with
        // the description after a blank line.
        assertTrue(detail, detail.startsWith("Name : Ruo / Real name : Moon Seoyul\nBorn : 1996-02-11"));
        assertTrue(detail, detail.endsWith("\n\nLeader and main lyricist of the team."));

        main.findViewById(R.id.bt_logo_title).performClick();
        Dialog logo = ShadowDialog.getLatestDialog();
        assertTrue(logo instanceof PopupDetailInfoDlg);
        assertEquals(main.getString(R.string.idol_logo_title),
                ((TextView) logo.findViewById(R.id.tv_detail_contents)).getText().toString());
    }

    @Test
    @Config(qualifiers = "ko")
    public void aKoreanDeviceShowsTheKoreanFields() {
        MainActivity main = launchWithRows();

        // The ko qualifier switches both the row label and the member detail to the Korean fields.
        assertEquals("루오", text(item(main, R.id.view_artist, 0), R.id.tv_artist));
        String detail = tapFirstMember(main);
        assertTrue(detail, detail.contains("루오 / ") && detail.contains("문서율") && detail.endsWith("팀을 이끄는 리더이자 작사가."));
    }

    @Test
    public void leavingRightAwayEndsTheStartUpRequestsWithTheScreen() {
        AppHost.launch(null);
        // The activity is destroyed right after launch, then the looper runs for 4 s while the
        // startup answers come back. The test passes if nothing throws.
        AppHost.mainController.pause().stop().destroy();
        PlaybackTest.runFor(4);
    }

    @Test
    public void aPostRowReusedForAPostWithAnImageGivesItsTitleItsHeightBack() {
        MainActivity main = launchWithRows();
        RecyclerView posts = main.findViewById(R.id.view_twitter);
        RecyclerView.Adapter adapter = posts.getAdapter();
        // One holder is bound twice to act out row reuse: first to a post without an image (index
        // 3), then to one with an image (index 0). The title's height must return to WRAP_CONTENT.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(posts, 0);
        // Post 4 has no image, post 1 has one.
        adapter.bindViewHolder(holder, 3);
        adapter.bindViewHolder(holder, 0);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT,
                holder.itemView.findViewById(R.id.layout_twitter_title).getLayoutParams().height);
    }

    /** CloudProcessCls's one-row answers (type 100 and above), each into the row it was asked for. */
    @Test
    public void eachOneRowAnswerLandsOnItsOwnRow() throws Exception {
        MainActivity main = AppHost.launch(null);
        // Port 0 lets the system pick a free port, and the real port is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path minus its slash becomes n, so "/1" yields an answer whose id cell is 1,
            // whose title is "Row 1" and whose artist is "Artist 1".
            String n = exchange.getRequestURI().getPath().substring(1);
            byte[] page = ("<table class=\"chart_list\"><tbody><tr><td class=\"id\">" + n + "</td>"
                    + "<td class=\"videoID\">v" + n + "</td><td class=\"listID\">l</td><td class=\"thumbDef\">d</td>"
                    + "<td class=\"thumbStd\">s</td><td class=\"title\">Row " + n + "</td><td class=\"artist\">Artist "
                    + n + "</td><td class=\"album\">a</td><td class=\"favorite\">5</td>"
                    + "<td class=\"date\">2020-01-02 03:04</td></tr></tbody></table>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            ArrayList<MusicInfoCls> list = PlaybackTest.queue();
            TextView[] views = {new TextView(main), new TextView(main)};
            CloudProcessCls cloud = new CloudProcessCls(main);
            // Both requests are sent before either is awaited. Each carries its own index and
            // target TextView, so each answer can be checked against the row it was asked for.
            for (int i = 0; i < 2; i++) cloud.getData(base + i, views[i], 100, i, list);
            AppHost.waitFor("both rows", () -> views[0].length() > 0 && views[1].length() > 0);
            for (int i = 0; i < 2; i++) {
                // For i = 1 the view must start with "Row 1 · ", list entry 1 must get the artist
                // "Artist 1", and its listID must equal the view's text.
                assertTrue(views[i].getText().toString().startsWith("Row " + i + " · "));
                assertEquals("Artist " + i, list.get(i).getArtist());
                assertEquals(views[i].getText().toString(), list.get(i).getListID());
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void newsAndPostsOpenTheirLinks() {
        MainActivity main = launchWithRows();

        // The second news row and the first post each open their own link in an ACTION_VIEW
        // intent.
        item(main, R.id.view_news, 1).findViewById(R.id.layout_news).performClick();
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals("https://www.bing.com/news/item/2", news.getDataString());

        item(main, R.id.view_twitter, 0).findViewById(R.id.bt_twitter_link).performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, post.getAction());
        assertEquals("https://posts.example/novaseven/status/1", post.getDataString());
    }
}
