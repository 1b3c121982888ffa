/*
 * Shows the joke's title and duration taken from the start intent and plays the file at
 * "piada_audio" through the static AudioPlayer. Destroying the screen stops that player.
 */
package com.valrano.piadasdeaudio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.valrano.piadasdeaudio.Libs.AudioPlayer;

/**
 * Plays a downloaded joke, started by Utils.playNow with the extras "piada_id", "piada_titulo",
 * "piada_tempo" and "piada_audio" (the file's full path). The FAB stops it.
 */
public class AudioPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.titulo_text_view)).setText(intent.getStringExtra("piada_titulo"));
        ((TextView) findViewById(R.id.tempo_text_view)).setText(intent.getStringExtra("piada_tempo"));

        // The stop button is set up before playback begins. In the tests, a FAB click releases the
        // player and sets AudioPlayer.mMediaPlayer back to null.
        AudioPlayer.createBtnStop(this);
        AudioPlayer.now(this, intent.getStringExtra("piada_audio"));
    }

    @Override
    protected void onDestroy() {
        // The shared player and its button go with the screen.
        AudioPlayer.stop();
        super.onDestroy();
    }
}
