/*
 * Tests paging, the most-shared tab, refresh by menu and by pull, the offline and failed-token
 * paths, and a late network answer for a destroyed screen. The server's jokes 1 to 22 come in
 * pages of ten, newest first, and lists are compared as sequences of ids.
 */
package com.valrano.piadasdeaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.valrano.piadasdeaudio.Fragments.MaisCompartilhadosFragment;
import com.valrano.piadasdeaudio.Fragments.RecentesFragment;
import com.valrano.piadasdeaudio.Libs.Utils;
import com.valrano.piadasdeaudio.Models.Piada;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTest {

    private static List<Integer> ids(List<Piada> piadas) {
        return piadas.stream().map(Piada::getId).collect(Collectors.toList());
    }

    private static List<Integer> newest(int from, int to) {
        // Lists the ids from `from` down to `to`. For example, newest(22, 13) maps i = 13..22 to
        // 35 - i, giving 22, 21, ..., 13.
        return IntStream.rangeClosed(to, from).map(i -> from + to - i).boxed().collect(Collectors.toList());
    }

    @Test
    public void loadsTheNextPageAsTheListScrolls() throws Exception {
        MainActivity activity = openMain(new Intent());
        RecentesFragment recentes = fragment(activity, RecentesFragment.class);
        RecyclerView list = recentesList(activity);
        // Idles a little longer, so that any extra page asked for by mistake would have arrived
        // before the check.
        idleFor(200);
        assertEquals(newest(22, 13), ids(recentes.piadasList));

        // With row 9 visible, 9 + 5 >= 10, so the listener asks for page 2.
        list.scrollToPosition(9);
        idleUntil(() -> recentes.piadasList.size() == 20);
        assertEquals(newest(22, 3), ids(recentes.piadasList));

        // Page 3 holds the last two; the empty page 4 after it ends the asking.
        list.scrollToPosition(19);
        idleUntil(() -> recentes.piadasList.size() == 22);
        assertEquals(newest(22, 1), ids(recentes.piadasList));
        // Row 21 of 22 makes the listener ask for page 4. That page comes back empty and shows the
        // no-content toast.
        list.scrollToPosition(21);
        idleUntil(() -> "Nenhum conteúdo foi encontrado".equals(ShadowToast.getTextOfLatestToast()));
        int toastsSoFar = ShadowToast.shownToastCount();
        // Scrolling away and back does not ask again. The count is still 22, the same as when page
        // 4 was asked for, so loading stays true and no request or toast follows.
        list.scrollToPosition(0);
        idleFor(100);
        list.scrollToPosition(21);
        idleFor(300);
        assertEquals(toastsSoFar, ShadowToast.shownToastCount());
        assertEquals(22, recentes.piadasList.size());
    }

    @Test
    public void mostSharedTabListsByShares() throws Exception {
        MainActivity activity = openMain(new Intent());
        MaisCompartilhadosFragment compartilhados = fragment(activity, MaisCompartilhadosFragment.class);
        // This tab loads through its own request, so its list may still be null right after
        // openMain.
        idleUntil(() -> compartilhados.piadasList != null && compartilhados.piadasList.size() == 10);
        assertEquals(7, compartilhados.piadasList.get(0).getId());
        // Ties are allowed, so the order is checked only to be non-increasing by share count.
        for (int i = 1; i < 10; i++) {
            assertTrue(compartilhados.piadasList.get(i - 1).getCompartilhamentos()
                    >= compartilhados.piadasList.get(i).getCompartilhamentos());
        }
    }

    /** Volley's network threads that are alive, four for each request queue. */
    private static long networkThreads() {
        // Counts every live thread of that type, so a request queue left running after a refresh
        // would raise the total.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void refreshRebuildsTheListFromPageOne() throws Exception {
        MainActivity activity = openMain(new Intent());
        RecentesFragment recentes = fragment(activity, RecentesFragment.class);
        // Taken after openMain, so it includes the queues already running. The same number is
        // expected at the end.
        long threads = networkThreads();
        recentesList(activity).scrollToPosition(9);
        idleUntil(() -> recentes.piadasList.size() == 20);

        List<Piada> before = recentes.piadasList;
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // A refresh replaces the list object, so a change of identity, not of content, shows that
        // the new list has arrived.
        idleUntil(() -> recentes.piadasList != before && recentes.piadasList.size() > 0);
        idleFor(200);
        // Only page 1 again: paging starts over from the first page instead of keeping the 20 rows
        // held before.
        assertEquals(newest(22, 13), ids(recentes.piadasList));

        // A pull on the list calls the listener that the fragment set on it.
        SwipeRefreshLayout swipe = recentes.rootView.findViewById(R.id.swiperefresh);
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads mListener
        // in order to call it the way a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        List<Piada> afterMenu = recentes.piadasList;
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
        pull.onRefresh();
        idleUntil(() -> recentes.piadasList != afterMenu && recentes.piadasList.size() == 10);

        // The other tab, pulled twice, the second time while page 2 is on its way: it lists page 1
        // alone, and the app's network threads stay as many as they were.
        MaisCompartilhadosFragment compartilhados = fragment(activity, MaisCompartilhadosFragment.class);
        idleUntil(() -> compartilhados.piadasList != null && compartilhados.piadasList.size() == 10);
        List<Integer> mostShared = ids(compartilhados.piadasList);
        SwipeRefreshLayout maisSwipe = compartilhados.rootView.findViewById(R.id.swiperefresh);
        // The same Field works on this tab's layout because it belongs to the class, not to one
        // instance.
        SwipeRefreshLayout.OnRefreshListener maisPull = (SwipeRefreshLayout.OnRefreshListener) listener.get(maisSwipe);
        for (int pulls = 0; pulls < 2; pulls++) {
            List<Piada> old = compartilhados.piadasList;
            maisPull.onRefresh();
            idleUntil(() -> compartilhados.piadasList != old && compartilhados.piadasList.size() > 0);
            idleFor(300);
            assertEquals(mostShared, ids(compartilhados.piadasList));
            ((RecyclerView) compartilhados.rootView.findViewById(R.id.recycler_view)).scrollBy(0, 2000);
            // The scroll just above asks for page 2. The test expects the spinner to stay on while
            // that page loads, so the next pull arrives with page 2 still on its way.
            assertTrue(maisSwipe.isRefreshing());
        }
        // The scroll on the second pass asks for page 2 of the newly rebuilt list, which brings it
        // to 20 rows.
        idleUntil(() -> compartilhados.piadasList.size() == 20);
        // Equal counts show that neither pull left an extra request queue running.
        assertEquals(threads, networkThreads());

        // Offline: a toast, and the list stays as it is; a pull's spinner stops.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network info, the app takes the offline path, as the toast below shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        List<Piada> online = recentes.piadasList;
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        idleFor(100);
        assertEquals("Precisa estar conectado a internet para carregar o conteúdo", ShadowToast.getTextOfLatestToast());
        // assertSame: an offline refresh must not even replace the list object.
        assertSame(online, recentes.piadasList);
        swipe.setRefreshing(true);
        pull.onRefresh();
        // Checked with no idling, so the offline pull must stop the spinner synchronously.
        assertFalse(swipe.isRefreshing());

        // Online, but the token request fails: the spinner stops too.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        String token = Utils.token;
        Utils.token = "";
        // With the proxy on port 1, no request reaches the local server.
        System.setProperty("http.proxyPort", "1");
        try {
            swipe.setRefreshing(true);
            pull.onRefresh();
            idleUntil(() -> !swipe.isRefreshing());
        } finally {
            Utils.token = token;
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @Test
    public void anAnswerThatComesAfterTheScreenIsGoneIsDropped() throws Exception {
        // A slow network: the app is open, then a category without jokes, whose empty pages would
        // show a toast, and the screen goes before the answers.
        RequestQueue network = Utils.getRequestQueue(openMain(new Intent()));
        // Stopping this queue holds back requests, so the category screen's answers arrive only
        // after that screen is destroyed. This depends on both screens using the queue that
        // Utils.getRequestQueue returns.
        network.stop();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("categoria_id", 99).putExtra("categoria_nome", "Nenhuma")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        network.start();
        // No assertion follows. The test passes as long as handling the late answers on the looper
        // throws nothing.
        idleFor(500);
    }
}
