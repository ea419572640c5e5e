/*
 * JUnit rule that starts StandInServer on stubs/data before each test, points both server
 * properties at it, and stops it afterwards. waitFor lets a test run main-looper work that
 * background threads posted.
 */
package com.ibo.tingshu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ibo.tingshu.stub.StandInServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in server on sample data for a test, with the app's server settings pointed at it.
 */
public class ServerRule extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Exception {
        server = new StandInServer(new File("stubs/data"), 0);
        // Set before each test body runs, so PushWebService instances and ServiceRequest addresses
        // created during the test reach this server.
        System.setProperty("push.server", server.host() + "/push/");
        System.setProperty("dianjin.server", server.host() + "/dianjin");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the background work has made the condition true. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 tries 20 ms apart, about ten seconds in all, before the test fails.
        for (int i = 0; i < 500; i++) {
            // Runs main-thread work posted from worker threads, such as handler callbacks, before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
