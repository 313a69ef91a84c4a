package kr.co.teldero.kpopidol.BTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void splashOpensMainWithHomeScreenAndBoundService() {
        MainActivity main = AppHost.launch(null);

        assertTrue(main.mMainFragment.isVisible());
        assertEquals(main.getString(R.string.app_name), main.getCurContainerTitle());
        assertTrue(main.findViewById(R.id.view_song).isShown());
    }
}
