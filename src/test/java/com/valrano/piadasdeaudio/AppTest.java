/*
 * Base for the Robolectric tests. A static initializer starts the local API server once per JVM
 * and routes plain HTTP through it as a proxy, so the app's own URLs reach it unchanged. The
 * helpers run the main looper while background work finishes, open MainActivity and wait for its
 * first rows, and find fragments by type.
 */
package com.valrano.piadasdeaudio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.valrano.piadasdeaudio.Fragments.RecentesFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import piadasapi.PiadasApiServer;

/**
 * The host's part for the tests: the stand-in API server, once per run, with the JVM setting
 * that points the app's URLs at it, and waiting on the main looper for the app's answers.
 */
public abstract class AppTest {
    protected static PiadasApiServer server;

    static {
        try {
            server = PiadasApiServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // These settings make HttpURLConnection send requests to the local server. The static
        // block sets them before any subclass's test runs; port() gives the port the server
        // actually bound.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs work posted to the main looper, such as AsyncTask and Volley callbacks,
            // which the test thread would not otherwise see.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked after each idle, so one that holds on the first pass
            // returns at once. The test fails once ten seconds have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, so that answers to requests the app may send get in. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles at least once, so idleFor(0) still runs the pending main-thread work.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    public static MainActivity openMain(Intent intent) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // Re-read on every pass, since mAdapter may still be null before the first page arrives.
        idleUntil(() -> fragment(activity, RecentesFragment.class).mAdapter != null
                && fragment(activity, RecentesFragment.class).mAdapter.getItemCount() > 0);
        return activity;
    }

    /** The rows that tab 1 shows on the screen. */
    public static RecyclerView recentesList(MainActivity activity) {
        return fragment(activity, RecentesFragment.class).rootView.findViewById(R.id.recycler_view);
    }

    public static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
