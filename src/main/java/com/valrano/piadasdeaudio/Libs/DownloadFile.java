/*
 * Downloads one joke's audio on a background thread and shows percent progress on the row's donut
 * ring. When it finishes, it either hands the saved file to Utils.preparePlay or shows a failure
 * toast. iniciar chooses one of three paths: play a file already on the device, refuse while
 * offline, or start the task. Only the last path stores the fields that the callbacks later read.
 * The static onDownloadFileName names the file for the whole life of the task and is cleared in
 * onPostExecute, whatever the outcome.
 */
package com.valrano.piadasdeaudio.Libs;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.valrano.piadasdeaudio.Models.Piada;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a joke's audio into Utils.getEnvoirment, with the row's progress ring, then plays it.
 * One instance per download, as an AsyncTask runs only once.
 */
public class DownloadFile extends AsyncTask<String, Integer, Boolean> {
    /**
     * The name of the file being downloaded, "" while nothing downloads.
     */
    public static String onDownloadFileName = "";

    private Context context;
    private Piada piada;
    private File file;
    private DonutProgress circleProgress;
    private RelativeLayout layoutSoundLoaded;

    /**
     * Must run on the main thread, because it changes views and AsyncTask.execute requires that.
     * Only the third branch calls execute, so a second call on the same instance throws
     * IllegalStateException only if it reaches that branch again.
     */
    public void iniciar(Context context, Piada piada, String filename, DonutProgress circleProgress, RelativeLayout layoutSoundLoaded) {
        String url = piada.getUrlAudio();

        if (Utils.fileInDevicethroughUrl(context, url)) {
            Utils.preparePlay(context, piada, Utils.getFileFullDevice(context, url));
        } else if (!Utils.isOnline(context)) {
            Toast.makeText(context, "Precisa ter acesso a internet para baixar a piada", Toast.LENGTH_LONG).show();
        } else {
            this.context = context;
            this.piada = piada;
            // The target is fixed here, so doInBackground and onPostExecute write and play the
            // same File.
            this.file = new File(Utils.getEnvoirment(context), filename);
            this.circleProgress = circleProgress;
            this.layoutSoundLoaded = layoutSoundLoaded;

            // Set before execute, so the name is already in place while the task runs.
            onDownloadFileName = filename;
            circleProgress.setProgress(0);
            circleProgress.setVisibility(View.VISIBLE);
            layoutSoundLoaded.setVisibility(View.GONE);

            execute(url);
        }
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                // Any answer other than 200, redirects included, ends the task before the output
                // file is opened, so nothing is created on disk.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // This is -1 when the server sends no length. Then no progress is published and
                // the ring stays at 0 until it is hidden.
                int length = connection.getContentLength();
                try (InputStream input = connection.getInputStream();
                     OutputStream output = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        total += count;
                        if (length > 0) {
                            // Example: 2048 of 8192 bytes gives 2048 * 100 / 8192 = 25. Because
                            // total is a long, total * 100 does not overflow for large files.
                            publishProgress((int) (total * 100 / length));
                        }
                    }
                }
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // No partial file is left behind.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        circleProgress.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        // Cleared on both outcomes, so a failed download no longer counts as in progress.
        onDownloadFileName = "";
        circleProgress.setVisibility(View.GONE);

        if (downloaded) {
            layoutSoundLoaded.setVisibility(View.VISIBLE);
            // The download test checks that this path arrives as the player's "piada_audio" extra.
            Utils.preparePlay(context, piada, file.getPath());
        } else {
            Toast.makeText(context, "Não foi possível baixar a piada", Toast.LENGTH_LONG).show();
        }
    }
}
