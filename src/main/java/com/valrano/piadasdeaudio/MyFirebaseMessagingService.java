/*
 * Sends each incoming data message to one of two MyNotification builders, and passes every new
 * push token to Utils.requestUserRegister.
 */
package com.valrano.piadasdeaudio;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valrano.piadasdeaudio.Libs.MyNotification;
import com.valrano.piadasdeaudio.Libs.Utils;

import java.util.Map;

/**
 * Shows push messages as notifications and registers the device's push token with the server.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read here.
        Map<String, String> data = remoteMessage.getData();

        // A message that names an app opens its store page.
        if (data.containsKey("app")) {
            MyNotification.AppGoogleStore(this, data);
        } else {
            MyNotification.Simple(this, data);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The library calls this whenever the token changes, so registration repeats for each new
        // token.
        Utils.requestUserRegister(this, token);
    }
}
