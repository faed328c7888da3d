// Host stand-in (not part of the app): on a device every run of the app is its own process, and the
// process-wide crash handler that the app installs (Bugly's, through MainApplication.initApp) ends with it.
// All tests share one JVM here, so when a test (one app process) ends, its handler is taken away again;
// a later test's worker threads are then handled as in a process where the app installed none.
// Registered as a JUnit listener in the pom's surefire configuration.
package com.torderix.standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ProcessEndListener extends RunListener {
    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
