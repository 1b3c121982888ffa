package com.valrano.piadasdeaudio;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, no test: opens the app under Robolectric (the host here) against
 * the stand-in API server, waits until the first page of "Mais Recentes" shows and prints the
 * titles on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = openMain(new Intent());
        RecyclerView list = recentesList(activity);
        System.out.println(activity.getTitle() + " - Mais Recentes:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.descricao_text_view)).getText());
        }
        server.stop();
    }
}
