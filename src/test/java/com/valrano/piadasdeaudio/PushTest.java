package com.valrano.piadasdeaudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    private static Notification only(NotificationManager manager) {
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void pushMessagesShowNotifications() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        Map<String, String> data = new HashMap<>();
        data.put("title", "Piada nova");
        data.put("message", "Ouça a piada do dia");
        service.onMessageReceived(new RemoteMessage(data));
        Notification simple = only(manager);
        assertEquals("Piada nova", simple.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ouça a piada do dia", simple.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(simple.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        manager.cancelAll();
        data.put("app", "com.example.outroapp");
        data.put("message_expanded", "Um texto mais longo");
        service.onMessageReceived(new RemoteMessage(data));
        Notification store = only(manager);
        assertEquals("Um texto mais longo", store.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("market://details?id=com.example.outroapp",
                shadowOf(store.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void newPushTokenIsRegisteredWithTheServer() throws Exception {
        openMain(new Intent());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("device-token-1");
        idleUntil(() -> "fcm".equals(server.registrations.get("device-token-1")));

        ConnectivityManager connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        service.onNewToken("device-token-2");
        assertEquals("Precisa ter acesso a internet para carregar as piadas", ShadowToast.getTextOfLatestToast());
    }
}
