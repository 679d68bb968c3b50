package com.jalnovo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnovo.manager.DBManager;
import com.jalnovo.server.BackendServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** For every test: the backend stand-in with its seed data, a fresh app database, and waiting for the app. */
public final class TestEnv {
    private TestEnv() {
    }

    /** Starts the backend stand-in (once per JVM), restores its seed data and gives the app a fresh database. */
    public static BackendServer start() {
        BackendServer server = BackendServer.start();
        server.reset();
        try {
            // DBManager is a singleton made with the first test's application; each test has its own
            Constructor<DBManager> create = DBManager.class.getDeclaredConstructor();
            create.setAccessible(true);
            Field manager = DBManager.class.getDeclaredField("manager");
            manager.setAccessible(true);
            manager.set(null, create.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Runs the main looper until done holds, while the app's background threads and the server work. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
