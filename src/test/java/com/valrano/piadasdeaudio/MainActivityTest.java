package com.valrano.piadasdeaudio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrano.piadasdeaudio.Fragments.RecentesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void opensWithBothTabsAndTheNewestJokes() throws Exception {
        MainActivity activity = openMain(new Intent());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals("Mais Recentes", tabs.getTabAt(0).getText());
        assertEquals("Mais Compartilhados", tabs.getTabAt(1).getText());

        RecentesFragment recentes = fragment(activity, RecentesFragment.class);
        assertEquals(22, recentes.piadasList.get(0).getId());
        RecyclerView list = recentes.rootView.findViewById(R.id.recycler_view);
        View row = list.getChildAt(0);
        assertEquals("Joãozinho e o \"dever\" de casa", ((TextView) row.findViewById(R.id.descricao_text_view)).getText().toString());
    }
}
