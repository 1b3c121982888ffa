/*
 * Tests the row's tap-to-download, the player screen and the two share buttons against the local
 * server. Downloads are checked through the row's progress and loaded views, the file written
 * under getExternalFilesDir("audios"), and the AudioPlayerActivity intent that follows. Sharing is
 * checked through the started intents, the server's share count and the analytics log lines.
 */
package com.valrano.piadasdeaudio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.valrano.piadasdeaudio.Fragments.RecentesFragment;
import com.valrano.piadasdeaudio.Libs.Ads;
import com.valrano.piadasdeaudio.Libs.AudioPlayer;
import com.valrano.piadasdeaudio.Libs.DownloadFile;
import com.valrano.piadasdeaudio.Libs.Utils;
import com.valrano.piadasdeaudio.Models.Piada;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadPlayShareTest extends AppTest {

    /**
     * Reads the URL directly through the JVM proxy settings, so it sees the same server as the
     * app.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The share count that the server lists for a joke of the newest page. */
    private static int shares(int id) throws Exception {
        // Fetches page 1 again on every call, so the count includes shares recorded since the last
        // call. A joke that is not on page 1 fails with an AssertionError.
        JSONArray piadas = new JSONObject(new String(fetch(Utils.urlApiPiadas + "&pagina=1&token=" + Utils.token),
                StandardCharsets.UTF_8)).getJSONArray("piadas");
        for (int i = 0; i < piadas.length(); i++) {
            if (piadas.getJSONObject(i).getInt("id") == id) {
                return piadas.getJSONObject(i).getInt("compartilhamentos");
            }
        }
        throw new AssertionError("no joke " + id);
    }

    private static Intent nextAudioPlayer(MainActivity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The intent is assigned inside the condition, so the one found on the passing check is
        // the one returned. getNextStartedActivity removes each intent it returns, so each call
        // waits for a new start.
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AudioPlayerActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void tapDownloadsTheAudioThenPlaysIt() throws Exception {
        MainActivity activity = openMain(new Intent());
        // Row 0 is joke 22, the newest, so the file checked below is piada-22.wav.
        Piada piada = fragment(activity, RecentesFragment.class).piadasList.get(0);
        View row = recentesList(activity).getChildAt(0);
        // Not downloaded yet: the row shows no loaded mark.
        assertEquals(View.GONE, row.findViewById(R.id.view_sound_loaded).getVisibility());
        row.findViewById(R.id.card_view).performClick();
        // Checked right after the click, with no idling. iniciar shows the ring synchronously,
        // while the result arrives only through the main looper.
        assertEquals(View.VISIBLE, row.findViewById(R.id.circle_progress).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.view_sound_loaded).getVisibility());

        Intent play = nextAudioPlayer(activity);
        File file = new File(activity.getExternalFilesDir("audios"), "piada-22.wav");
        // The saved file must match the server's bytes exactly.
        assertArrayEquals(fetch(piada.getUrlAudio()), Files.readAllBytes(file.toPath()));
        assertEquals(22, play.getIntExtra("piada_id", 0));
        assertEquals(piada.getTitulo(), play.getStringExtra("piada_titulo"));
        assertEquals("0:06", play.getStringExtra("piada_tempo"));
        assertEquals(file.getPath(), play.getStringExtra("piada_audio"));
        // onPostExecute clears the name before it calls preparePlay, so the name is already empty
        // once the player intent exists.
        assertEquals("", DownloadFile.onDownloadFileName);
        assertEquals(View.GONE, row.findViewById(R.id.circle_progress).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_sound_loaded).getVisibility());

        // Two plays in a row of the downloaded joke: both reach the player, one through the ad.
        int[] adsShown = {0};
        // Wraps the real ad to count show() calls, while isLoaded and show still go to the real
        // ad.
        InterstitialAd ad = Ads.mInterstitialAd;
        Ads.mInterstitialAd = new InterstitialAd(activity) {
            @Override
            public boolean isLoaded() {
                return ad.isLoaded();
            }

            @Override
            public void show() {
                adsShown[0]++;
                ad.show();
            }
        };
        row.findViewById(R.id.icon_play).performClick();
        nextAudioPlayer(activity);
        row.findViewById(R.id.icon_play).performClick();
        nextAudioPlayer(activity);
        // A count of 0 or 2 would fail. The ad must appear on exactly one of the two plays, yet
        // both plays start the player.
        assertEquals(1, adsShown[0]);
    }

    @Test
    public void playerScreenPlaysTheFileAndTheButtonStopsIt() throws Exception {
        String path = "/sdcard/audios/piada-7.wav";
        // Robolectric's MediaPlayer must have media info registered for a data source before it
        // plays it. This one has a 6000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(6000, 0));
        Intent intent = new Intent().putExtra("piada_id", 7).putExtra("piada_titulo", "O português no avião")
                .putExtra("piada_tempo", "0:06").putExtra("piada_audio", path);
        // setup() runs onCreate through onResume, so playback has already started when it returns.
        AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();

        assertEquals("O português no avião", ((TextView) activity.findViewById(R.id.titulo_text_view)).getText().toString());
        assertEquals("0:06", ((TextView) activity.findViewById(R.id.tempo_text_view)).getText().toString());
        // Kept in a local variable because the stop button sets the static field to null.
        MediaPlayer player = AudioPlayer.mMediaPlayer;
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());

        activity.findViewById(R.id.fab).performClick();
        assertNull(AudioPlayer.mMediaPlayer);
        // END means the player was released, not only stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Leaving the screen stops the sound too.
        ActivityController<AudioPlayerActivity> again = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        // The second screen, built from the same intent, started a new player. Destroying it
        // without touching the FAB must release that player as well.
        assertTrue(AudioPlayer.mMediaPlayer.isPlaying());
        again.destroy();
        assertNull(AudioPlayer.mMediaPlayer);
    }

    @Test
    public void sharesADownloadedJokeAndCountsIt() throws Exception {
        MainActivity activity = openMain(new Intent());
        View first = recentesList(activity).getChildAt(0);
        View second = recentesList(activity).getChildAt(1);

        // Not downloaded yet, then still downloading: only a toast.
        first.findViewById(R.id.icon_whatsapp).performClick();
        assertEquals("Para compartilhar você precisa carregar esse áudio", ShadowToast.getTextOfLatestToast());
        // The card tap starts joke 22's download, so the share tap right after it hits the
        // still-downloading case.
        first.findViewById(R.id.card_view).performClick();
        first.findViewById(R.id.icon_share).performClick();
        assertEquals("Piada está sendo baixado", ShadowToast.getTextOfLatestToast());
        // Lets the first download finish and uses up its player intent, so the next
        // nextAudioPlayer call sees the second row's intent.
        nextAudioPlayer(activity);

        second.findViewById(R.id.card_view).performClick();
        nextAudioPlayer(activity);
        // Read before either share tap. Each tap must add one on the server, which gives before +
        // 2 below.
        int before = shares(21);
        second.findViewById(R.id.icon_whatsapp).performClick();
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        Uri stream = whatsapp.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI under the app's authority, not as a file path. Its
        // last part is the downloaded file's name.
        assertEquals("content://com.valrano.piadasdeaudio/audios/piada-21.wav", stream.toString());

        second.findViewById(R.id.icon_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(stream, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // The count rises through a request the app sends in the background, so the server is
        // polled until both shares are recorded. Exceptions are wrapped in AssertionError because
        // a BooleanSupplier cannot throw checked exceptions.
        idleUntil(() -> {
            try {
                return shares(21) == before + 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Exactly two share events for joke 21 with content type audio, one per tap, read from the
        // lines that Robolectric's ShadowLog captured.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(log -> log.msg.startsWith("Logging event: share,") && log.msg.contains("item_id=21")
                        && log.msg.contains("content_type=audio")).count());
    }

    @Test
    public void failedDownloadLeavesNothingAndPlaysNothing() throws Exception {
        MainActivity activity = openMain(new Intent());
        Piada piada = fragment(activity, RecentesFragment.class).piadasList.get(0);
        // Points the joke at a file the server does not have. Whether that ends in a non-200
        // answer or an IOException, doInBackground returns false.
        piada.setUrlAudio(piada.getUrlAudio().replace("piada-22", "piada-99"));
        View row = recentesList(activity).getChildAt(0);
        row.findViewById(R.id.card_view).performClick();

        // onDownloadFileName becomes empty again only in onPostExecute, so this waits for the task
        // to end.
        idleUntil(() -> DownloadFile.onDownloadFileName.isEmpty());
        assertEquals("Não foi possível baixar a piada", ShadowToast.getTextOfLatestToast());
        // A non-200 answer never opens the file, and a file opened before an IOException is
        // deleted, so neither case leaves it on disk.
        assertFalse(new File(activity.getExternalFilesDir("audios"), "piada-99.wav").exists());
        // The failure branch never calls preparePlay, so no player screen starts.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, row.findViewById(R.id.circle_progress).getVisibility());
        // Nothing was downloaded, so the row shows no loaded mark.
        assertEquals(View.GONE, row.findViewById(R.id.view_sound_loaded).getVisibility());
    }
}
