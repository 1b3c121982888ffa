/*
 * Plays one audio URL at a time through a static MediaPlayer and shows a floating stop button
 * while it plays. createBtnStop must run before playback, since releasing the player hides fbStop.
 * now releases any earlier player, then prepares and starts the new one on the calling thread, and
 * the player is released on completion, on stop or by the next now.
 */
package com.valrano.piadasdeaudio.Libs;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.valrano.piadasdeaudio.R;

import java.io.IOException;

public class AudioPlayer {
    public static MediaPlayer mMediaPlayer;
    public static FloatingActionButton fbStop;

    public AudioPlayer() {

    }

    public static void initialize(Context context) {

    }

    /**
     * Inicia o Player de audio
     * @param context
     * @param url
     */
    public static void now(Context context, String url) {
        Uri myUri = Uri.parse(url);

        // Remove a instância anterior se houver
        releaseMediaPlayer();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(context, myUri);
            // prepare() is synchronous and blocks the calling thread until the stream is ready to
            // play.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing at the end hides the stop button and clears mMediaPlayer.
                    releaseMediaPlayer();
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                @Override
                public void onPrepared(MediaPlayer player) {
                    fbStop.setVisibility(View.VISIBLE);
                }
            });
        } catch (IOException e) {
            // Only IOException is caught; the unprepared player stays in mMediaPlayer until the
            // next now or stop releases it.
            e.printStackTrace();
        }
    }

    /**
     * Pausa o player
     */
    public static void pause() {
        // Null when nothing is playing, so a pause then does nothing.
        if(mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Para o player
     */
    public static void stop() {
        releaseMediaPlayer();
    }

    private static void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            fbStop.setVisibility(View.GONE);

            mMediaPlayer.release();

            // Cleared so later pause and stop calls see no player and do nothing.
            mMediaPlayer = null;
        }
    }

    public static void createBtnStop(Activity activity) {
        // Binds the activity's R.id.fab, hidden until a sound plays.
        fbStop = activity.findViewById(R.id.fab);
        fbStop.setVisibility(View.GONE);

        fbStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stop();
            }
        });
    }
}
