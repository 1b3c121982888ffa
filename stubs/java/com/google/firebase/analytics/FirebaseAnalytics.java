/*
 * Stand-in for Firebase Analytics: the service needs Google Play services and Google's servers,
 * which can't be had here. logEvent writes the event's name and parameters to the Android log
 * (tag "FirebaseAnalytics") instead of sending them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("Logging event: ").append(name);
        for (String key : params.keySet()) {
            text.append(", ").append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, text.toString());
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String SEARCH_TERM = "search_term";
    }

    public static class Event {
        public static final String SHARE = "share";
        public static final String SEARCH = "search";
    }
}
