/*
 * Tests what the main screen shows at launch, the category chip that opens a filtered copy of the
 * screen, and the rating dialog that AppRate shows once its preferences hold enough days and
 * launches.
 */
package com.valrano.piadasdeaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrano.piadasdeaudio.Fragments.RecentesFragment;
import com.valrano.piadasdeaudio.Models.Piada;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import hotchemi.android.rate.AppRate;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithBothTabsAndTheNewestJokes() throws Exception {
        MainActivity activity = openMain(new Intent());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals("Mais Recentes", tabs.getTabAt(0).getText());
        assertEquals("Mais Compartilhados", tabs.getTabAt(1).getText());

        // The newest joke first, with its time, its share count (from 2 up) and its category chip.
        View row = recentesList(activity).getChildAt(0);
        assertEquals("Joãozinho e o \"dever\" de casa", text(row, R.id.descricao_text_view));
        assertEquals("0:06", text(row, R.id.time_text_view));
        assertEquals(View.GONE, row.findViewById(R.id.shares_text_view).getVisibility());
        assertEquals("Joãozinho", ((TextView) ((ViewGroup) row.findViewById(R.id.view_categorias)).getChildAt(0)).getText());
        Piada second = fragment(activity, RecentesFragment.class).piadasList.get(1);
        // Expects the count followed by " compartilhamentos", taking the number from the
        // fragment's own data instead of a fixed value.
        assertEquals(second.getCompartilhamentos() + " compartilhamentos", text(recentesList(activity).getChildAt(1), R.id.shares_text_view));
        // First launch: no rating dialog yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void categoryChipOpensThatCategoryOnly() throws Exception {
        MainActivity main = openMain(new Intent());
        ViewGroup chips = recentesList(main).getChildAt(1).findViewById(R.id.view_categorias);
        // Chip 0 of row 1, joke 21, must carry category id 3 into the started intent.
        chips.getChildAt(0).performClick();
        Intent chosen = shadowOf(main).getNextStartedActivity();
        assertEquals(3, chosen.getIntExtra("categoria_id", 0));

        // The started intent is reused unchanged, so its extras pass through
        // MainActivity.onCreate.
        MainActivity category = openMain(chosen);
        assertEquals("Papagaio", category.getTitle().toString());
        RecentesFragment recentes = fragment(category, RecentesFragment.class);
        // Jokes 21, 15, 9 and 3 are the parrot's, newest first.
        int[] ids = recentes.piadasList.stream().mapToInt(Piada::getId).toArray();
        assertEquals("[21, 15, 9, 3]", java.util.Arrays.toString(ids));
        View row = recentesList(category).getChildAt(0);
        // Inside a category, the chip row is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.view_categorias).getVisibility());
    }

    @Test
    public void asksForARatingAfterTwoDaysAndFourLaunches() throws Exception {
        // AppRate keeps the first context it was given; this run's application starts it over.
        java.lang.reflect.Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // The install date is three days back and 3 launches are recorded, so this openMain is
        // launch 4 and meets both the two-day and the four-launch thresholds.
        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000)
                .putInt("android_rate_launch_times", 3)
                .commit();

        openMain(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button is expected to log app_rate_yes to analytics and close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor(0) still idles once, which runs the click's posted work before the log is read.
        idleFor(0);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("Logging event: app_rate_yes")));
        assertFalse(dialog.isShowing());
    }
}
