/*
 * Sends Firebase Analytics events for shares, searches and rating-dialog answers through one
 * static FirebaseAnalytics instance that initialize must set first. Each event method catches
 * exceptions around logEvent, including those from an instance never set, and only prints them.
 */
package com.valrano.piadasdeaudio.Libs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    public static FirebaseAnalytics mFirebaseAnalytics;

    public static void initialize(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void eventShare(int post_id) {
        try {
            Bundle bundle = new Bundle();
            // The id is sent as a string, with the content type fixed to "audio".
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + post_id);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "audio");

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void eventSearch(String q) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, q);

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void eventRateApp(int which) {
        // Default "app_rate_no", so a button code other than the three dialog constants is logged
        // as a no.
        String rate_name = "app_rate_no";

        Bundle params = new Bundle();
        // Every rating event carries the same value=true parameter; the event name holds the
        // answer.
        params.putBoolean("value", true);

        if (which == DialogInterface.BUTTON_POSITIVE) {
            rate_name = "app_rate_yes";
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            rate_name = "app_rate_no";
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            rate_name = "app_rate_later";
        }

        try {
            mFirebaseAnalytics.logEvent(rate_name, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
