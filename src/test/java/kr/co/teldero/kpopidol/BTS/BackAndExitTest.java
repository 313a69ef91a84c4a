/*
 * Checks how MainActivity moves back between its screens, and the exit dialog that back opens on
 * the home screen. back presses once and then idles, so that each screen switch has been applied
 * before anything is asserted. exitDialog keeps pressing back on the home screen and closes each
 * unwanted ExitDlg with No until the requested face shows. The last test follows Yes through
 * finishing the activity, tearing it down and checking that PlayerService is stopped.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back through MainActivity's screens, and the exit dialog on the home screen. */
public class BackAndExitTest extends AppTestBase {
    static void back(MainActivity main) {
        main.onBackPressed();
        AppHost.idle();
    }

    @Test
    public void backReturnsToTheScreenBeforeWithItsTitle() {
        MainActivity main = AppHost.launch(null);
        ListsTest.openList(main, R.id.bt_mv_btn, 8);
        main.findViewById(R.id.bt_search).performClick();
        AppHost.idle();

        // The first back closes only the search box. The list screen underneath keeps its "Music
        // videos" title.
        back(main);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_search_textbox).getVisibility());
        assertEquals("Music videos", main.getCurContainerTitle());
        assertTrue(main.mMultiListFragment.isVisible());

        main.findViewById(R.id.layout_library).performClick();
        AppHost.idle();
        assertEquals("Library", main.getCurContainerTitle());
        // Back from the library returns to the list that was open before it, not to the home
        // screen.
        back(main);
        assertEquals("Music videos", main.getCurContainerTitle());
        assertTrue(main.mMultiListFragment.isVisible());

        // The third back reaches the home fragment: the title becomes the app name and bt_exit is
        // hidden.
        back(main);
        assertEquals(main.getString(R.string.app_name), main.getCurContainerTitle());
        assertTrue(main.mMainFragment.isVisible());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bt_exit).getVisibility());
    }

    @Test
    public void backOntoAReusedScreenShowsTheTitleItWasLastOpenedWith() {
        MainActivity main = AppHost.launch(null);
        ListsTest.openList(main, R.id.bt_mv_btn, 8);
        ListsTest.openList(main, R.id.layout_song, 108);
        main.findViewById(R.id.bt_search).performClick();
        AppHost.idle();
        back(main);
        // The same list fragment first showed the music videos and then the songs, so after search
        // closes the title must be the later one, idol_song.
        assertEquals(main.getString(R.string.idol_song), main.getCurContainerTitle());

        ArtistTest.openArtist(main, "NovaSeven", "Pop, Dance", "A made-up group.");
        ArtistTest.openArtist(main, "Luma", "Ballad", "A made-up singer.");
        main.findViewById(R.id.bt_search).performClick();
        AppHost.idle();
        // The artist page was opened for two artists in a row, so back from search must show the
        // later one, Luma.
        back(main);
        assertEquals("Luma", main.getCurContainerTitle());
    }

    /** Back on the home screen until the exit dialog shows the given one of its two faces. */
    static Dialog exitDialog(MainActivity main, boolean promotion) {
        // Up to 40 tries. Each back on the home screen shows a fresh ExitDlg, its face is judged
        // by whether layout_kpop_ads is visible, and No closes the dialog so the next back can
        // open another.
        for (int i = 0; i < 40; i++) {
            back(main);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ExitDlg);
            if ((dialog.findViewById(R.id.layout_kpop_ads).getVisibility() == View.VISIBLE) == promotion) return dialog;
            dialog.findViewById(R.id.bt_no).performClick();
            AppHost.idle();
        }
        throw new AssertionError("the exit dialog never showed that face");
    }

    @Test
    public void noKeepsTheAppAndThePromotionOpensTheStore() {
        MainActivity main = AppHost.launch(null);

        Dialog banner = exitDialog(main, false);
        // The face without the promotion shows the banner adView instead.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.adView).getVisibility());
        banner.findViewById(R.id.bt_no).performClick();
        AppHost.idle();
        assertFalse(main.isFinishing());

        exitDialog(main, true).findViewById(R.id.bt_kpop_ads).performClick();
        // The promotion button starts its VIEW intent from the application context, so it is read
        // from the application's shadow rather than the activity's. The intent targets
        // com.android.vending, and the activity keeps running.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Constants.KPOP_APP_ADS_URL, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(main.isFinishing());
    }

    @Test
    public void yesEndsTheAppAndItsService() {
        MainActivity main = AppHost.launch(null);

        exitDialog(main, false).findViewById(R.id.bt_yes).performClick();
        AppHost.idle();

        assertTrue(main.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Yes finishes the activity, and the last broadcast it sends is TERMINATE_APP.
        assertEquals(Constants.TERMINATE_APP, sent.get(sent.size() - 1).getAction());
        // The stopped service is checked only after the controller has taken the activity through
        // pause, stop and destroy.
        AppHost.mainController.pause().stop().destroy();
        assertEquals(PlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
