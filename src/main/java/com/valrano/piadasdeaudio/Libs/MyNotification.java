package com.valrano.piadasdeaudio.Libs;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.valrano.piadasdeaudio.MainActivity;
import com.valrano.piadasdeaudio.R;

import java.util.Map;
import java.util.Random;

public class MyNotification {
    private static final String TAG = "MyNotification";

    public static void Simple(Context context, Map data) {
        // Random int, possibly negative, used both as the notification id and as the PendingIntent
        // request code.
        int notificationId = new Random().nextInt();

        Intent intent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, activities above it are closed and it comes to
        // the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification's id as request code with FLAG_ONE_SHOT, so each notification has its
        // own PendingIntent, which can be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.bg_not))
                .setContentTitle(data.get("title").toString())
                .setContentText(data.get("message").toString())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("message").toString()))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[] {500,500});

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public static void AppGoogleStore(Context context, Map data) {
        // Same id scheme as Simple: one random int for the notification and its PendingIntent.
        int notificationId = new Random().nextInt();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse("market://details?id=" + data.get("app").toString()));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.bg_not))
                .setContentTitle(data.get("title").toString())
                .setContentText(data.get("message").toString())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[] {500,500});

        // "image" takes precedence; "message_expanded" is used only when there is no image.
        if(data.containsKey("image")) {
            try {
                // Picasso's get downloads the image on the calling thread; on any failure the
                // catch leaves the notification without the big picture.
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(Picasso.with(context).load(data.get("image").toString()).get())
                    .setSummaryText(data.get("message").toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(data.containsKey("message_expanded")) {
            try {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("message_expanded").toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
