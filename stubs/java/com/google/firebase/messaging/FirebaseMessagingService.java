/*
 * Stand-in for Firebase Messaging's service: push messages need Google Play services and
 * Google's servers, which can't be had here. The host (a test, or a run) builds a RemoteMessage
 * and calls the app's service, as the push service would on a device.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
