package kr.co.teldero.kpopidol.BTS;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.StandInServer;

/**
 * Starts the stand-in data server (stubs/) once per test run, outside Robolectric's sandboxes.
 */
public class StandInListener extends RunListener {
    /**
     * JUnit calls this before the first test runs, so every test finds the server up.
     * startIfNeeded makes any repeated start do nothing.
     */
    @Override
    public void testRunStarted(Description description) {
        StandInServer.startIfNeeded();
    }
}
