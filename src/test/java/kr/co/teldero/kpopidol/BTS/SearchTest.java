/*
 * Robolectric tests drive the search flow of MainActivity. Clicking bt_search opens the search
 * box, text typed into et_search is sent through the IME search action, and the results appear in
 * the search fragment's RecyclerView. All three tests share the static helpers search, results and
 * resultTitle, and AppHost.idle or waitFor runs posted work before each check. The tests cover a
 * search that plays a video and is remembered, a search abandoned by back, and an empty query.
 */
package kr.co.teldero.kpopidol.BTS;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The search box on the home screen, the search screen's results and its past searches. */
public class SearchTest extends AppTestBase {
    static void search(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.et_search)).setText(text);
        ((EditText) main.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idle();
    }

    static RecyclerView results(MainActivity main) {
        return main.mSearchFragment.getView().findViewById(R.id.recycle_music_list);
    }

    static String resultTitle(MainActivity main, int position) {
        View row = AppHost.row(results(main), position);
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void aSearchListsTheMatchingVideosPlaysThemAndIsKeptInTheHistory() {
        final MainActivity main = AppHost.launch(null);
        main.findViewById(R.id.bt_search).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_search_textbox).getVisibility());

        search(main, "moon");
        search(main, "LANTERN");
        // The wait ends only when the adapter exists and holds exactly two rows. Both rows must
        // come from the second query, LANTERN, in the order asserted below.
        AppHost.waitFor("search results", () -> results(main).getAdapter() != null
                && results(main).getAdapter().getItemCount() == 2);
        assertEquals("Blue Lantern", resultTitle(main, 0));
        assertEquals("Blue Lantern (Official MV)", resultTitle(main, 1));

        // The click goes to layout_music_item inside row 1, the Official MV. It must start the
        // player with that row's video id.
        AppHost.row(results(main), 1).findViewById(R.id.layout_music_item).performClick();
        AppHost.idle();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals("nvM0007hrH4", player.getStringExtra("videoID"));
        assertEquals(2, AppHost.service.IGetMusicList().size());

        // Back must drop the fragment, so mSearchFragment becomes null. Reopening builds a new
        // fragment, whose history lists the queries newest first.
        main.onBackPressed();
        AppHost.idle();
        assertNull(main.mSearchFragment);
        main.findViewById(R.id.bt_search).performClick();
        AppHost.idle();
        ListView history = main.mSearchFragment.getView().findViewById(R.id.list_history);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("LANTERN", history.getAdapter().getItem(0));
        assertEquals("moon", history.getAdapter().getItem(1));
    }

    @Test
    public void anAnswerArrivingAfterBackIsDropped() {
        MainActivity main = AppHost.launch(null);
        main.findViewById(R.id.bt_search).performClick();
        AppHost.idle();

        ((EditText) main.findViewById(R.id.et_search)).setText("lantern");
        ((EditText) main.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Back comes before any idle, so the search's answer can only be handled after the
        // fragment is gone. Settle lets it arrive, and the home title must remain.
        main.onBackPressed();
        AppHost.settle();

        assertNull(main.mSearchFragment);
        assertEquals(main.getString(R.string.app_name), main.getCurContainerTitle());
    }

    @Test
    public void anEmptySearchOnlyShowsTheHint() {
        MainActivity main = AppHost.launch(null);
        main.findViewById(R.id.bt_search).performClick();
        AppHost.idle();

        search(main, "");

        assertEquals(main.getString(R.string.input_search_keyword), ShadowToast.getTextOfLatestToast());
        // A new DBHelper with the same database name and version reads what the app stored. Zero
        // rows means the empty query was not saved.
        assertEquals(0, new DBHelper(main, Constants.DB_NAME, null, Constants.DB_VERSION).getSearchHistory().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_search_textbox).getVisibility());
    }
}
