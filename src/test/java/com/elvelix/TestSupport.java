package com.elvelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvelix.util.PrefHelper;

import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Starts the app-server stand-in once, points the app at it, and runs the main looper. */
public final class TestSupport {
    private static AppServer server;

    public static synchronized AppServer server() {
        if (server == null) {
            try {
                server = AppServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        PrefHelper.putString(App.getInstance(), "app_prefs", "api_base_url", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            idle(10);
        }
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
