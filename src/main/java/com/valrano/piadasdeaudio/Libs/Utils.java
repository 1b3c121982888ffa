/*
 * Static helpers shared across the app, covering connectivity checks, local audio paths, playback,
 * sharing, Volley POSTs and the rating prompt. Audio files always live in the app's external
 * "audios" folder under the last URL segment, and share, fileInDevicethroughUrl and
 * getFileFullDevice all derive the path that way. Playback is split in two: preparePlay stores the
 * context, joke and file in static fields, and playNow reads them later. Both POST helpers append
 * the static token when one is set, and they only send while a network is connected.
 */
package com.valrano.piadasdeaudio.Libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valrano.piadasdeaudio.AudioPlayerActivity;
import com.valrano.piadasdeaudio.Models.Piada;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Utils {
    public static final String username = "demo_user";
    public static final String password = "YOUR_PASSWORD";
    public static String urlApiPiadas = "http://api.example/dev/piadas-audio/api/piadas/listar.json?ativo=1";
    public static String urlApiPiadasPorComp = "http://api.example/dev/piadas-audio/api/piadas/listar.json?ativo=1&ordenar_por=compartilhamentos";
    public static String urlApiPostCategorias = "http://api.example/dev/piadas-audio/api/piada-categorias/listar-tem-piadas.json?";
    public static String urlApiContabilizarPost = "http://api.example/dev/piadas-audio/api/piada/compartilhamento/contabilizar.json?";
    public static String urlApiToken = "http://api.example/dev/piadas-audio/api/autenticar/token.json";
    public static String urlApiUserRegister = "http://api.example/dev/piadas-audio/api/gcm-usuarios/atualizar.json?";

    /**
     * Empty until assigned elsewhere; while empty, no token parameter is added to the POST URLs.
     */
    public static String token = "";

    private static RequestQueue requestQueue;

    // AppRate holds its button listener only weakly; this keeps it until the rating dialog is built.
    private static OnClickButtonListener rateListener;

    /**
     * State shared between preparePlay and playNow, overwritten on every preparePlay call; playNow
     * expects preparePlayPiada to be set whenever preparePlayFile is non-empty.
     */
    public static Context preparePlayContext;
    public static String preparePlayFile = "";
    public static Piada preparePlayPiada;

    /**
     * getActiveNetworkInfo returns null with no active network, so the null check makes that case
     * report offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Keeps the text after the last slash, e.g. "a/b/c.mp3" gives "c.mp3"; String.split drops
     * trailing empty parts, so "a/b/" gives "b".
     */
    public static String onlyFileName(String url){
        String[] urlParts = url.split("/");
        return urlParts[urlParts.length-1];
    }
    public static boolean fileExist(String fileInDevice){
        File file = new File(fileInDevice);
        return file.exists();
    }

    /**
     * App-specific external directory with an "audios" subfolder; the platform may return null
     * when shared storage is unavailable.
     */
    public static File getEnvoirment(Context context){
        return context.getExternalFilesDir("audios");
    }

    /**
     * If Ads.showInterstitial returns true, nothing plays here, and playback waits for a later
     * playNow call that reads the fields stored below.
     */
    public static void preparePlay(Context context, Piada piada, String fileEnvironmentPath){
        preparePlayContext = context;
        preparePlayFile = fileEnvironmentPath;
        preparePlayPiada = piada;

        // Plays right away unless an interstitial ad is shown first
        if(!Ads.showInterstitial()){
            playNow();
        }

    }

    /**
     * Does nothing until preparePlay has stored a non-empty file path; the player activity gets
     * the joke's id, title, duration and local path as extras.
     */
    public static void playNow(){
        if(!preparePlayFile.isEmpty()){
            Intent audioIntent = new Intent(preparePlayContext, AudioPlayerActivity.class);
            audioIntent.putExtra("piada_id", preparePlayPiada.getId());
            audioIntent.putExtra("piada_titulo", preparePlayPiada.getTitulo());
            audioIntent.putExtra("piada_tempo", preparePlayPiada.getDuracaoAudio());
            audioIntent.putExtra("piada_audio", preparePlayFile);
            preparePlayContext.startActivity(audioIntent);
        }
    }

    /**
     * Sharing needs the audio already on the device: a download in progress for the same file name
     * gets a "being downloaded" toast, a missing file gets a "load it first" toast, and only an
     * existing file is counted, logged and sent.
     */
    public static void share(Context context,Piada piada, String social){

        String filename = Utils.onlyFileName(piada.getUrlAudio());

        File envoirment = Utils.getEnvoirment(context);
        String fileUrlInDevice = envoirment + "/" + filename;


        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName(), new File(fileUrlInDevice));
        } else {
            uri = Uri.fromFile(new File(fileUrlInDevice));
        }
        if (DownloadFile.onDownloadFileName.equals(filename)) {
            Toast toast = Toast.makeText(context,"Piada está sendo baixado", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 120);
            toast.show();
        }else if (fileExist(fileUrlInDevice)) {
            // The share is counted on the server and logged before the intent is started, so a
            // failed start still counts as a share.
            Utils.contaSharePost(context, piada.getId());

            Analytics.eventShare(piada.getId());

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("audio/*");

            // This branch targets one installed app by package name; starting it can throw if that
            // app is absent, and the catch turns that into a toast.
            if(social == "whatsapp"){
                try {
                    shareIntent.setPackage("com.whatsapp");
                    context.startActivity(shareIntent);

                }catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Ocorreu um erro durante o compartilhamento da piada pelo Whatsapp", Toast.LENGTH_LONG).show();
                }
            }else{
                try {
                    context.startActivity(Intent.createChooser(shareIntent, "Compartilhar piada"));
                }catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Ocorreu um erro durante o compartilhamento da piada.", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast toast = Toast.makeText(context,"Para compartilhar você precisa carregar esse áudio", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 120);
            toast.show();
        }
    }

    public static boolean fileInDevicethroughUrl(Context context, String url){
        String filename = Utils.onlyFileName(url);

        File envoirment = Utils.getEnvoirment(context);
        String fileUrlInDevice = envoirment + "/" + filename;

        return Utils.fileExist(fileUrlInDevice);
    }

    /**
     * Fire-and-forget POST of form field "post" with the joke id; offline it silently does
     * nothing, the response body is ignored and errors are only printed.
     */
    public static void contaSharePost(Context context, final int post_id){
        String urlApi = urlApiContabilizarPost;
        if(token != ""){
            urlApi = urlApi + "&token=" + token;
        }

        if(isOnline(context)){

            StringRequest postRequest = new StringRequest(Request.Method.POST, urlApi,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("post", post_id+"");

                    return params;
                }
            };

            getRequestQueue(context).add(postRequest);



        }
    }

    /**
     * Sends the device's push token as "gcm_regid" with "cm_type" set to "fcm"; unlike
     * contaSharePost, being offline shows a toast instead of failing silently.
     */
    public static void requestUserRegister(Context context, final String deviceToken){
        String urlApi = urlApiUserRegister;
        if(token != ""){
            urlApi = urlApi + "&token=" + token;
        }

        if(isOnline(context)){

            StringRequest postRequest = new StringRequest(Request.Method.POST, urlApi,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("gcm_regid", deviceToken);
                    params.put("cm_type", "fcm");

                    return params;
                }
            };

            getRequestQueue(context).add(postRequest);

        }else{
            Toast toast = Toast.makeText(context, "Precisa ter acesso a internet para carregar as piadas", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 120);
            toast.show();
        }
    }

    /**
     * The app's one request queue, started on first use and kept for the app's life.
     */
    public static RequestQueue getRequestQueue(Context context){
        // The application context is used so the queue doesn't hold on to the first activity that
        // asks for it.
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static String getFileFullDevice(Context context, String url){
        String filename = Utils.onlyFileName(url);

        File envoirment = Utils.getEnvoirment(context);
        return envoirment + "/" + filename;
    }

    /**
     * Keeps the first occurrence of each element in the original order, using List.contains
     * (equals), which costs quadratic time. The Piada class shown doesn't override equals, so only
     * the same object appearing twice is dropped. The result is a fresh list, and the input is not
     * modified.
     */
    public static ArrayList<Piada> removeDuplicates(ArrayList<Piada> piadas) {

        ArrayList<Piada> uniques = new ArrayList<>();

        for (Piada element : piadas) {
            if (!uniques.contains(element)) {
                uniques.add(element);
            }
        }

        return new ArrayList<Piada>(uniques);
    }

    /**
     * Prompts for a rating once the app has been installed 2 days and launched 4 times, with a
     * remind interval of 5 and no "later" button. Each button press is reported to Analytics with
     * the button code.
     */
    public static void verifyAppRate(Activity context){
        AppRate.with(context)
                .setInstallDays(2)
                .setLaunchTimes(4)
                .setRemindInterval(5)
                .setShowLaterButton(false)
                .setDebug(false)
                .setOnClickButtonListener(rateListener = new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        Analytics.eventRateApp(which);
                    }
                })
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(context);
    }


}
