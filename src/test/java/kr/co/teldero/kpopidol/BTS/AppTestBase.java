package kr.co.teldero.kpopidol.BTS;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests that launch the app: after each, the downloads it started finish in its own sandbox, so
 * none of them posts into the next test's main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @After
    public void settle() {
        // Runs after every subclass test, pass or fail, so a failing test still leaves no download
        // running.
        AppHost.settle();
    }
}
