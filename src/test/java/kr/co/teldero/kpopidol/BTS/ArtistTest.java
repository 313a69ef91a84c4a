/*
 * Opens ArtistFragment through MainActivity.goArtistDetail and checks the page's texts, its song
 * and album lists, and what their rows do to the queue in AppHost.service. The first test starts
 * from a home screen whose rows are already filled, so it can also confirm that the home rows
 * still work after the page opens. openArtist is the shared step that opens a page and idles, and
 * BackAndExitTest uses it too. Album menus are opened with a row's more button and found with
 * ShadowDialog.getLatestDialog.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ArtistFragment as MainActivity.goArtistDetail opens it. */
public class ArtistTest extends AppTestBase {
    @Test
    public void theArtistPageListsTheArtistsSongsAndAlbumsAndLeavesTheHomeRowsAlone() {
        final MainActivity main = HomeRowsTest.launchWithRows();
        main.goArtistDetail("NovaSeven", "Pop, Dance", "A made-up group.",
                "https://img.example/photo/group.png", "https://img.example/photo/group-large.png?size=2");
        AppHost.idle();
        final View page = main.mArtistFragment.getView();
        final RecyclerView songs = page.findViewById(R.id.recycle_music_list);
        final RecyclerView albums = page.findViewById(R.id.view_album);
        // The adapters and the photo are set only after the page's loads finish, so all three are
        // polled before any count is read.
        AppHost.waitFor("artist lists and photo", () -> songs.getAdapter() != null && albums.getAdapter() != null
                && ((ImageView) page.findViewById(R.id.iv_profile_photo)).getDrawable() != null);

        assertEquals("NovaSeven", main.getCurContainerTitle());
        assertEquals("Pop, Dance", ((TextView) page.findViewById(R.id.tv_genres)).getText().toString());
        assertEquals("A made-up group.", ((TextView) page.findViewById(R.id.tv_description)).getText().toString());
        assertEquals(108, songs.getAdapter().getItemCount());
        assertEquals(6, albums.getAdapter().getItemCount());
        assertEquals("Starting Line", ((TextView) AppHost.row(albums, 0).findViewById(R.id.tv_title)).getText().toString());

        // Tapping the first song starts YouTubeActivity with the container "NovaSeven(Songs)" and
        // puts all 108 of the page's songs into the service queue.
        AppHost.row(songs, 0).findViewById(R.id.layout_music_item).performClick();
        AppHost.idle();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("NovaSeven(Songs)", player.getStringExtra("container"));
        assertEquals(108, AppHost.service.IGetMusicList().size());

        // With 108 songs already queued, adding album row 1 from its menu appends one entry, so
        // the new entry sits at index 108 and has the album's title, Night Bus.
        AppHost.waitFor("album cover", () -> ((ImageView) AppHost.row(albums, 1).findViewById(R.id.iv_albumart)).getDrawable() != null);
        AppHost.row(albums, 1).findViewById(R.id.iv_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_play).getVisibility());
        menu.findViewById(R.id.layout_add_queue).performClick();
        AppHost.idle();
        assertEquals("Night Bus", AppHost.service.IGetMusicList().get(108).getTitle());

        // The home screen's show row still holds its 4 items after the artist page opened. Its
        // single-video cover still starts the same video it started on the home screen.
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.view_show)).getAdapter().getItemCount());
        main.findViewById(R.id.bt_single_mv_cover).performClick();
        AppHost.idle();
        assertEquals("nvM0007hrH4", shadowOf(main).getNextStartedActivity().getStringExtra("videoID"));
    }

    /**
     * Opens a page with fixed photo URLs and idles. It returns the same activity so that calls can
     * be chained, as in openArtist(AppHost.launch(null), ...).
     */
    static MainActivity openArtist(MainActivity main, String artist, String genres, String desc) {
        main.goArtistDetail(artist, genres, desc, "https://img.example/photo/group.png", "https://img.example/photo/group-large.png");
        AppHost.idle();
        return main;
    }

    @Test
    public void anAlbumAddedToAnEmptyQueueBringsTheAlbumsAlong() {
        MainActivity main = openArtist(AppHost.launch(null), "NovaSeven", "Pop, Dance", "A made-up group.");
        final RecyclerView albums = main.mArtistFragment.getView().findViewById(R.id.view_album);
        AppHost.waitFor("albums", () -> albums.getAdapter() != null);
        AppHost.waitFor("album cover", () -> ((ImageView) AppHost.row(albums, 1).findViewById(R.id.iv_albumart)).getDrawable() != null);

        AppHost.row(albums, 1).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_add_queue).performClick();
        AppHost.idle();

        // With an empty queue, adding album row 1 queues six entries, one for each album row. The
        // picked album therefore stays at its own index 1.
        assertEquals(6, AppHost.service.IGetMusicList().size());
        assertEquals("Night Bus", AppHost.service.IGetMusicList().get(1).getTitle());
    }

    @Test
    public void thePageOpenedForAnotherArtistShowsThatArtistsGenresAndDescription() {
        MainActivity main = openArtist(AppHost.launch(null), "NovaSeven", "Pop, Dance", "A made-up group.");
        // The second call reuses mArtistFragment, so the assertions below catch genres or a
        // description left over from NovaSeven.
        openArtist(main, "Luma", "Ballad", "A made-up singer.");

        View page = main.mArtistFragment.getView();
        assertEquals("Ballad", ((TextView) page.findViewById(R.id.tv_genres)).getText().toString());
        assertEquals("A made-up singer.", ((TextView) page.findViewById(R.id.tv_description)).getText().toString());
    }
}
