/*
 * Checks the launch from SplashActivity into MainActivity: the home fragment and title, the
 * binding to PlayerService, and the what's-new popup. whatsNewArt asserts that the latest dialog
 * is a showing PopupWhatsNewDlg and returns the resource id its art was made from, which is how
 * each test tells the English art from the Korean art.
 */
package kr.co.teldero.kpopidol.BTS;

import android.app.Dialog;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SplashActivity to MainActivity: the home screen, PlayerService and the what's-new popup. */
public class LaunchTest extends AppTestBase {
    static int whatsNewArt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PopupWhatsNewDlg);
        assertTrue(dialog.isShowing());
        return shadowOf(((ImageView) dialog.findViewById(R.id.iv_bg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void splashOpensTheHomeScreenBindsTheServiceAndShowsWhatsNewOnce() {
        MainActivity main = AppHost.launch(null);

        assertTrue(main.mMainFragment.isVisible());
        assertEquals(main.getString(R.string.app_name), main.getCurContainerTitle());
        assertTrue(main.findViewById(R.id.view_song).isShown());
        // A queue set through the activity shows up in the service, which proves the binding: the
        // three songs appear in IGetMusicList.
        main.setMusicList(PlaybackTest.queue());
        assertEquals(3, AppHost.service.IGetMusicList().size());
        assertEquals(R.mipmap.whats_new_eng, whatsNewArt());

        Dialog first = ShadowDialog.getLatestDialog();
        // A second MainActivity in the same test must not open the popup again, so the latest
        // dialog stays the first one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "ko")
    public void aKoreanDeviceGetsTheKoreanWhatsNew() {
        AppHost.launch(null);

        // Under ko the popup uses whats_new rather than whats_new_eng.
        assertEquals(R.mipmap.whats_new, whatsNewArt());
    }
}
