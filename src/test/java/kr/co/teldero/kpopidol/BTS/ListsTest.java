/*
 * Robolectric tests drive the main screen's category buttons into the multi-list fragment and
 * check the row counts, the container title, the search filter and the popup menu on each row. The
 * helpers read rows from the fragment's RecyclerView, and openList blocks until the adapter
 * reports an exact count, so no assertion runs against a half-loaded list. Each test starts from
 * AppHost.launch. It checks results through started intents, toasts and the player service's music
 * list, which several tests read as the play queue. The mini-player title comes from
 * PlaybackTest.miniTitle.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MultiListFragment: the category lists, their filter and their rows' menu. */
public class ListsTest extends AppTestBase {
    /**
     * The RecyclerView is looked up through the fragment's view on every call, so it always
     * reflects whichever list the fragment shows at that moment.
     */
    static RecyclerView rows(MainActivity main) {
        return main.mMultiListFragment.getView().findViewById(R.id.recycle_music_list);
    }

    static View row(MainActivity main, int position) {
        return AppHost.row(rows(main), position);
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    static void openList(final MainActivity main, int buttonId, final int count) {
        main.findViewById(buttonId).performClick();
        // The adapter is null-checked before its count is read because it may not be set yet.
        // Waiting for the exact count means the caller can assert on the fully loaded list right
        // away.
        AppHost.waitFor("list rows", () -> rows(main).getAdapter() != null && rows(main).getAdapter().getItemCount() == count);
    }

    /** Opens a row's menu and picks one of its entries. */
    static void pick(MainActivity main, int position, int entryId) {
        // The row's more icon must open a PopupMenuDlg as the newest dialog. The entry id is then
        // resolved inside that dialog, so it has to be one of the dialog's own views.
        row(main, position).findViewById(R.id.iv_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof PopupMenuDlg);
        menu.findViewById(entryId).performClick();
        AppHost.idle();
    }

    @Test
    public void theCategoryButtonsOpenTheirFullListsAndARowPlays() {
        MainActivity main = AppHost.launch(null);
        // Each entry holds a button id, the expected row count and the expected container title.
        // Songs comes last because the loop stops there and leaves its 108 rows open for the rest
        // of the test.
        Object[][] categories = {{R.id.bt_mv_btn, 8, "Music videos"}, {R.id.bt_show_btn, 4, "Shows"},
                {R.id.bt_tv_btn, 5, "TV"}, {R.id.bt_choreography_btn, 5, "Choreography"}, {R.id.layout_song, 108, "Songs"}};
        for (Object[] category : categories) {
            openList(main, (int) category[0], (int) category[1]);
            assertEquals(category[2], main.getCurContainerTitle());
            assertEquals("1", ((TextView) row(main, 0).findViewById(R.id.tv_ranking)).getText().toString());
            // For every category but songs, back must return to the app-name title before the next
            // button is clicked.
            if (category[0].equals(R.id.layout_song)) break;
            main.onBackPressed();
            AppHost.idle();
            assertEquals(main.getString(R.string.app_name), main.getCurContainerTitle());
        }
        assertEquals("Winter Ticket", title(row(main, 0)));

        // The click goes to the item area of the second row. The started player must carry that
        // row's title and the list's container title.
        row(main, 1).findViewById(R.id.layout_music_item).performClick();
        AppHost.idle();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(title(row(main, 1)), player.getStringExtra("title"));
        assertEquals("Songs", player.getStringExtra("container"));
        // A service list of all 108 songs shows that a row click hands over the whole list, not
        // just the clicked song.
        assertEquals(108, AppHost.service.IGetMusicList().size());
    }

    @Test
    public void theSearchBoxFiltersAListAndBackRestoresIt() {
        MainActivity main = AppHost.launch(null);
        openList(main, R.id.bt_mv_btn, 8);
        main.findViewById(R.id.bt_search).performClick();
        AppHost.idle();

        // The query is lower case while the matching title is mixed case, so the filter is
        // expected to ignore case.
        SearchTest.search(main, "night bus (official mv)");

        // After the search the text box is hidden again, but the filtered list of one row stays.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_search_textbox).getVisibility());
        assertEquals(1, rows(main).getAdapter().getItemCount());
        AppHost.idle();
        assertEquals("Night Bus (Official MV)", title(row(main, 0)));

        // The first back press only clears the filter: the list returns to 8 rows under the same
        // title rather than closing.
        main.onBackPressed();
        AppHost.idle();
        assertEquals(8, rows(main).getAdapter().getItemCount());
        assertEquals("Music videos", main.getCurContainerTitle());

        // Another list opened while filtered starts unfiltered, and back leaves it.
        main.findViewById(R.id.bt_search).performClick();
        AppHost.idle();
        SearchTest.search(main, "night bus (official mv)");
        // Opening the song list while the music-video list is filtered must produce an unfiltered
        // list.
        openList(main, R.id.layout_song, 108);
        assertFalse(main.mMultiListFragment.isFilterMode());
        main.onBackPressed();
        AppHost.idle();
        assertEquals(main.getString(R.string.app_name), main.getCurContainerTitle());
    }

    @Test
    public void searchingTheSongListBeforeItHasLoadedOnlyShowsTheHint() {
        MainActivity main = AppHost.launch(null);
        // No looper run in between: the list's request is only posted, its rows are not there.
        main.findViewById(R.id.layout_song).performClick();
        // Committing the fragment change synchronously switches the screen without draining the
        // looper, so the song list's rows have not loaded yet.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.bt_search).performClick();
        main.getSupportFragmentManager().executePendingTransactions();

        SearchTest.search(main, "Paper Moon");

        // A search before the rows exist only shows the loading toast. Filter mode stays off and
        // the box still closes.
        assertEquals(main.getString(R.string.date_loading), ShadowToast.getTextOfLatestToast());
        assertFalse(main.mMultiListFragment.isFilterMode());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_search_textbox).getVisibility());
    }

    @Test
    public void theRowMenuPlaysSharesAndOpensThePlaylists() {
        MainActivity main = AppHost.launch(null);
        openList(main, R.id.bt_mv_btn, 8);

        // Play on row 0 sends that row's video id. The service list becomes all 8 music videos.
        pick(main, 0, R.id.layout_play);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals("nvM00043LPE", player.getStringExtra("videoID"));
        assertEquals(8, AppHost.service.IGetMusicList().size());

        pick(main, 1, R.id.layout_share);
        // The share chooser is started from the application context, so it is read from the
        // application's shadow. It wraps an ACTION_SEND whose text is row 1's watch URL.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.youtube.com/watch?v=nvM0003oUyY", share.getStringExtra(Intent.EXTRA_TEXT));

        pick(main, 2, R.id.layout_add_playlist);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayListMenuDlg);
    }

    @Test
    public void addToQueueStartsTheQueueWithTheListThenAppends() {
        MainActivity main = AppHost.launch(null);
        openList(main, R.id.bt_mv_btn, 8);
        String third = title(row(main, 2));

        // The first add-to-queue fills the queue with the whole 8-row list. It shows the mini
        // player on the chosen third row and toasts list_added.
        pick(main, 2, R.id.layout_add_queue);
        assertEquals(main.getString(R.string.list_added), ShadowToast.getTextOfLatestToast());
        assertEquals(8, AppHost.service.IGetMusicList().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_player).getVisibility());
        assertEquals(third, PlaybackTest.miniTitle(main));

        // A second add appends one entry: 8 becomes 9, and index 8 holds row 3's title, while the
        // mini player keeps showing the third row.
        pick(main, 3, R.id.layout_add_queue);
        assertEquals(9, AppHost.service.IGetMusicList().size());
        assertEquals(title(row(main, 3)), AppHost.service.IGetMusicList().get(8).getTitle());
        assertEquals(third, PlaybackTest.miniTitle(main));
        // The queue is its own copy; it goes on from the song shown.
        assertEquals(8, rows(main).getAdapter().getItemCount());
        // Playing resumes at index 2. After 31 seconds of looper time the next entry is index 3,
        // whose title is row 3's.
        main.findViewById(R.id.iv_play).performClick();
        PlaybackTest.runFor(31);
        assertEquals(title(row(main, 3)), PlaybackTest.miniTitle(main));
    }
}
