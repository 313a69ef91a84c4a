/*
 * Tests playlists from two entry points: PlayListMenuDlg, opened from a row's menu in the
 * music-video list, and the library screen, MyListFragment. Playlists are seeded straight into the
 * database with db and savePlaylist before launch, and results are read back both from the screens
 * and from new DBHelper instances. create fills in the name form and taps create in whichever view
 * holds it. visibleHeight imitates a soft keyboard. pickPopupEntry finds the showing popup menu
 * among AppHost.windows and clicks one entry.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playlists: PlayListMenuDlg from a row's menu, and the library (MyListFragment). */
public class LibraryTest extends AppTestBase {
    static DBHelper db() {
        // Each call opens a new helper on the app's database, so every read sees what the app has
        // written so far.
        return new DBHelper(RuntimeEnvironment.getApplication(), Constants.DB_NAME, null, Constants.DB_VERSION);
    }

    /** A saved playlist holding the given songs of PlaybackTest.SONGS; returns its id. */
    static int savePlaylist(String name, int songs) {
        db().addPlaylistTitle(name);
        // The id is looked up by name right after the insert. songs must not exceed the length of
        // PlaybackTest.SONGS. Each thumbnail URL is built from the song's video id plus
        // "/default.jpg" or "/hqdefault.jpg".
        int id = db().getPlayListID(name);
        for (int i = 0; i < songs; i++) {
            String thumb = "https://i.ytimg.com/vi/" + PlaybackTest.SONGS[i][0];
            db().addPlaylist(id, PlaybackTest.SONGS[i][0], PlaybackTest.SONGS[i][1], "NovaSeven",
                    thumb + "/default.jpg", thumb + "/hqdefault.jpg");
        }
        return id;
    }

    static PlayListMenuDlg openPlaylistMenu(MainActivity main) {
        // Opens the 8-row music-video list and picks add-to-playlist on row 0, whose video
        // nvM00043LPE is what later lands in the playlist.
        ListsTest.openList(main, R.id.bt_mv_btn, 8);
        ListsTest.pick(main, 0, R.id.layout_add_playlist);
        return (PlayListMenuDlg) ShadowDialog.getLatestDialog();
    }

    static void create(View screen, String name) {
        ((EditText) screen.findViewById(R.id.et_playlist)).setText(name);
        screen.findViewById(R.id.tv_create_playlist).performClick();
        AppHost.idle();
    }

    @Test
    public void thePlaylistMenuListsCreatesAndAddsTheVideo() {
        savePlaylist("Favourites", 0);
        MainActivity main = AppHost.launch(null);
        PlayListMenuDlg dialog = openPlaylistMenu(main);
        RecyclerView list = dialog.findViewById(R.id.recycle_playlist);
        // Only the seeded Favourites exists at this point.
        assertEquals(1, list.getAdapter().getItemCount());

        dialog.findViewById(R.id.layout_create_playlist).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_create_playlist_root).getVisibility());
        create(dialog.getWindow().getDecorView(), "");
        // An empty name only raises the input_playlist_title toast. "Road trip" is then created
        // and appears as row 1, after Favourites.
        assertEquals(main.getString(R.string.input_playlist_title), ShadowToast.getTextOfLatestToast());
        create(dialog.getWindow().getDecorView(), "Road trip");
        list = dialog.findViewById(R.id.recycle_playlist);
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping a playlist adds the video, shows an "Added to" toast and closes the dialog.
        AppHost.row(list, 1).findViewById(R.id.layout_playlist_item).performClick();
        assertEquals("Added to Road trip", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("nvM00043LPE", db().getPlayList(db().getPlayListID("Road trip")).get(0).getVideoID());
    }

    @Test
    public void theLibraryShowsPlaylistsChangedFromThePlaylistMenu() {
        savePlaylist("Road Mix", 0);
        MainActivity main = AppHost.launch(null);
        // The library is opened once before the dialog changes anything, so the second visit must
        // show those changes rather than what was loaded the first time.
        main.findViewById(R.id.layout_library).performClick();
        AppHost.idle();
        PlayListMenuDlg dialog = openPlaylistMenu(main);
        create(dialog.getWindow().getDecorView(), "Gym");
        AppHost.row((RecyclerView) dialog.findViewById(R.id.recycle_playlist), 0).findViewById(R.id.layout_playlist_item).performClick();

        main.findViewById(R.id.layout_library).performClick();
        AppHost.idle();
        RecyclerView list = main.mMyListFragment.getView().findViewById(R.id.recycle_music_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Adding the video to the dialog's first playlist makes the library's first row report one
        // song.
        assertEquals("노래 1 곡", ((TextView) AppHost.row(list, 0).findViewById(R.id.tv_artist)).getText().toString());
    }

    /**
     * Robolectric reports a window's visible frame as the display's size, so a soft keyboard
     * shows as a smaller display, followed by a layout pass.
     */
    static void visibleHeight(Dialog dialog, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        // Firing the global-layout callback on layout_root lets its listeners read the new display
        // height without a real layout pass.
        dialog.findViewById(R.id.layout_root).getViewTreeObserver().dispatchOnGlobalLayout();
        AppHost.idle();
    }

    @Test
    public void typingANewPlaylistNameHidesTheOverlayBannerUntilTheKeyboardCloses() {
        MainActivity main = AppHost.launch(null);
        AppHost.service.IShowOverlayPlaler(0f, "Bright Ocean", "NovaSeven", "nvS0002dSAm", true, 0);
        AppHost.idle();
        View banner = AppHost.window(R.id.layout_ytp_viewer);
        PlayListMenuDlg dialog = openPlaylistMenu(main);
        dialog.findViewById(R.id.layout_create_playlist).performClick();
        int screen = ShadowDisplay.getDefaultDisplay().getHeight();

        // A quarter of the screen height counts as an open keyboard and hides the banner. Full
        // height shows it again, and the service still reports state 1.
        visibleHeight(dialog, screen / 4);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        visibleHeight(dialog, screen);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, AppHost.service.IGetPlayerState());
    }

    /** Clicks an entry of the popup menu that is showing: the list in a popup window. */
    static void pickPopupEntry(int position) {
        for (View window : AppHost.windows()) {
            // A popup window shows up in the window list as a view whose class name ends in
            // PopupDecorView. listIn searches that tree depth-first and returns the first
            // ListView.
            ListView list = window.getClass().getName().endsWith("PopupDecorView") ? listIn(window) : null;
            if (list != null) {
                // performItemClick is given the child view, the position and the id, as a real tap
                // would supply them.
                list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no popup menu");
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void theLibraryListsCreatesOpensPlaysAndRemovesPlaylists() {
        savePlaylist("Empty", 0);
        savePlaylist("Mix", 3);
        final MainActivity main = AppHost.launch(null);
        main.findViewById(R.id.layout_library).performClick();
        AppHost.idle();
        assertEquals("Library", main.getCurContainerTitle());
        final View screen = main.mMyListFragment.getView();
        RecyclerView list = screen.findViewById(R.id.recycle_music_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The empty playlist shows the folder icon. Mix's count text contains 3, and its cover
        // arrives later as a BitmapDrawable background, so it is polled.
        assertEquals(R.mipmap.ic_mylist_folder,
                shadowOf(((ImageView) AppHost.row(list, 0).findViewById(R.id.iv_albumart)).getDrawable()).getCreatedFromResId());
        assertTrue(((TextView) AppHost.row(list, 1).findViewById(R.id.tv_artist)).getText().toString().contains("3"));
        AppHost.waitFor("playlist cover", () -> AppHost.row((RecyclerView) screen.findViewById(R.id.recycle_music_list), 1)
                .findViewById(R.id.layout_albumart).getBackground() instanceof BitmapDrawable);

        screen.findViewById(R.id.layout_create_playlist).performClick();
        create(screen, "");
        assertEquals(main.getString(R.string.input_playlist_title), ShadowToast.getTextOfLatestToast());
        // A name that already exists only raises the duplicate toast. "Drive" then adds a third
        // row and hides the create form.
        create(screen, "Mix");
        assertEquals(main.getString(R.string.input_playlist_duplicated), ShadowToast.getTextOfLatestToast());
        create(screen, "Drive");
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_create_playlist_root).getVisibility());

        // Opening Mix shows its 3 songs in the same RecyclerView under the title "Library/Mix".
        // Tapping song 2 plays nvS0003ebpT and replaces the queue with those 3 songs.
        AppHost.row(list, 1).findViewById(R.id.layout_music_item).performClick();
        AppHost.idle();
        assertEquals("Library/Mix", main.getCurContainerTitle());
        assertEquals(3, list.getAdapter().getItemCount());
        AppHost.row(list, 2).findViewById(R.id.layout_music_item).performClick();
        AppHost.idle();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals("nvS0003ebpT", player.getStringExtra("videoID"));
        assertEquals(3, AppHost.service.IGetMusicList().size());

        final RecyclerView songs = list;
        AppHost.waitFor("song thumbnails", () -> ((ImageView) AppHost.row(songs, 0).findViewById(R.id.iv_albumart)).getDrawable() != null);
        AppHost.row(list, 0).findViewById(R.id.iv_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Inside a playlist a song's menu offers delete. Add-to-queue grows the queue to 4, and
        // delete removes the song from both the list and the database.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_delete_playlist).getVisibility());
        menu.findViewById(R.id.layout_add_queue).performClick();
        AppHost.idle();
        assertEquals(4, AppHost.service.IGetMusicList().size());
        AppHost.row(list, 0).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete_playlist).performClick();
        AppHost.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, db().getPlayList(db().getPlayListID("Mix")).size());
        AppHost.row(list, 0).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_play).performClick();
        AppHost.idle();
        player = shadowOf(main).getNextStartedActivity();
        // After the delete, row 0 holds the former second song. Playing it from the menu uses the
        // generic queue container title.
        assertEquals("nvS0002dSAm", player.getStringExtra("videoID"));
        assertEquals(main.getString(R.string.queue), player.getStringExtra("container"));

        main.onBackPressed();
        AppHost.idle();
        // Back returns to the library, which still lists all 3 playlists.
        assertEquals("Library", main.getCurContainerTitle());
        assertEquals(3, list.getAdapter().getItemCount());

        // The id is taken before removal because afterwards looking up "Mix" gives 0. Popup entry
        // 0 removes the playlist together with its songs.
        int mix = db().getPlayListID("Mix");
        AppHost.row(list, 1).findViewById(R.id.iv_more).performClick();
        pickPopupEntry(0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(0, db().getPlayListID("Mix"));
        assertEquals(0, db().getPlayList(mix).size());
    }
}
