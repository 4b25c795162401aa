package com.elvelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvelix.account.AccountManager;
import com.elvelix.util.PrefHelper;

import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Starts the app-server stand-in once, points the app at it, and runs the main looper. */
public final class TestSupport {
    private static AppServer server;
    private static App app;

    public static synchronized AppServer server() {
        if (app != App.getInstance()) {
            // Each test has a new App; screens of earlier tests stop listening to the account.
            app = App.getInstance();
            try {
                java.lang.reflect.Field listeners = AccountManager.class.getDeclaredField("listeners");
                listeners.setAccessible(true);
                ((java.util.List<?>) listeners.get(AccountManager.getInstance())).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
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
